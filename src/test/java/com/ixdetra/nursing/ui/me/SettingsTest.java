/*
 * Exercises the settings screen reached from the me tab: changing the password with its format and
 * repeat checks, the head nurse's switch for actual working hours, the update check, feedback
 * sharing, the about screen and logout. openSettings seeds a head nurse and a nurse and logs in as
 * either one, keeping the head nurse's token in head for server queries. changePassword fills the
 * three password fields and submits them. Outcomes are read from the latest toast and, where the
 * server is involved, from a fresh login or a department query.
 */
package com.ixdetra.nursing.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.ui.mainmenu.CA_GuideActivity;

import org.junit.Test;

import java.security.Permission;
import java.time.Duration;

/** The settings of the "me" tab. */
public class SettingsTest extends AppTest {

    /**
     * Head nurse's token, stored by openSettings whichever of the two users then logs in.
     */
    private String head;

    private void openSettings(String telephone, String password) {
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        logIn(telephone, password);
        app.click("tab4");
        app.click("rl_me_settings");
    }

    /**
     * Types the old, new and repeated passwords in that order and presses confirm; tests pass
     * wrong or malformed values to reach each refusal.
     */
    private void changePassword(String old, String newPassword, String again) {
        app.click("modifypassword");
        app.type("et_oldpwd", old);
        app.type("et_newpwd", newPassword);
        app.type("et_repwd", again);
        app.click("bt_sure");
    }


    @Test
    public void thePasswordIsChangedOnTheServer() {
        openSettings("13800000002", "secret2");
        changePassword("secret2", "abc123", "abc123");
        assertEquals("修改成功", app.latestToast());
        assertEquals(NA_SettingsActivity.class, app.activity().getClass());
        // A non-empty token from logging in with the new password shows that the server took the
        // change.
        assertTrue(backend.login("13800000002", "abc123").length() > 0);
        assertEquals("王护士", ((AppContext) app.app).getUserBean().getNickName());
    }

    @Test
    public void aWrongOldPasswordIsRefused() {
        openSettings("13800000002", "secret2");
        changePassword("secret9", "abc123", "abc123");
        assertEquals("请重新输入旧密码", app.latestToast());
        // The old-password field is cleared after the refusal, and the old password still logs in.
        assertEquals("", app.text("et_oldpwd"));
        assertTrue(backend.login("13800000002", "secret2").length() > 0);
    }

    @Test
    public void aNewPasswordNeedsLettersAndDigitsTwice() {
        openSettings("13800000002", "secret2");
        // Letters alone fail the letters-and-digits format check.
        changePassword("secret2", "abcdef", "abcdef");
        assertEquals("请输入6-16位数字和字母组合", app.latestToast());
        // Only the first field gets a valid password; the repeat field still holds the
        // letters-only text, so the next submit fails on the mismatch.
        app.type("et_newpwd", "abc123");
        app.click("bt_sure");
        app.waitFor(Duration.ofSeconds(3));
        assertEquals("新密码输入错误，请重新输入", app.latestToast());
    }

    @Test
    public void anInterleavedPasswordIsTakenAndAThreeCharacterOneRefused() {
        openSettings("13800000002", "secret2");
        // "ab1" mixes letters and digits but has three characters, below the six the message
        // demands; "a1b2c3" has six characters with both kinds and passes.
        changePassword("secret2", "ab1", "ab1");
        assertEquals("请输入6-16位数字和字母组合", app.latestToast());
        app.waitFor(Duration.ofSeconds(4));
        app.type("et_newpwd", "a1b2c3");
        app.type("et_repwd", "a1b2c3");
        app.click("bt_sure");
        assertEquals("修改成功", app.latestToast());
        assertTrue(backend.login("13800000002", "a1b2c3").length() > 0);
    }

    @Test
    public void theHeadNurseShowsAndHidesActualHours() throws Exception {
        openSettings("13800000001", "secret1");
        app.click("switchButton");
        assertEquals("实际差异工时显示", app.latestToast());
        // Each flip of the switch writes isShowManHour to the department on the server: 1 while
        // shown, 0 while hidden.
        assertEquals(1, backend.array("q/department/my", head).getJSONObject(0).getInt("isShowManHour"));
        app.click("switchButton");
        app.waitFor(Duration.ofSeconds(3));
        assertEquals("实际差异工时隐藏", app.latestToast());
        assertEquals(0, backend.array("q/department/my", head).getJSONObject(0).getInt("isShowManHour"));
    }

    @Test
    public void aNurseHasNoActualHoursSwitch() {
        openSettings("13800000002", "secret2");
        // A plain nurse's settings screen has no switch for working hours.
        assertNull(app.find("setmanhours"));
    }

    @Test
    public void checkingForAnUpdateWhenUpToDate() {
        openSettings("13800000002", "secret2");
        app.click("checkupdate");
        // No newer version is published in this test, so the manual check reports the app as up to
        // date.
        assertEquals("已经是最新版本!", app.latestToast());
    }

    @Test
    public void aboutFeedbackAndShare() {
        openSettings("13800000002", "secret2");
        app.click("helpfeedback");
        app.click("rll_share");
        Intent share = app.hostIntents().get(0);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing goes through a chooser intent that wraps an ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        app.click("about");
        assertEquals(NA_AboutUsActivity.class, app.activity().getClass());
    }

    @Test
    public void afterLoggingOutTheNextStartGoesToTheGuide() {
        openSettings("13800000002", "secret2");
        // The app ends its process on logout; the host stands in for that by stopping the exit.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        };
        System.setSecurityManager(noExit);
        try {
            app.click("loginOut");
        } catch (SecurityException exited) {
        } finally {
            System.setSecurityManager(null);
        }
        // Logout has cleared the cached login password, so a fresh start with no extra opens the
        // guide screen.
        assertNull(((AppContext) app.app).mCache.getAsString("loginpassword"));
        app.start((String) null);
        assertEquals(CA_GuideActivity.class, app.activity().getClass());
    }
}
