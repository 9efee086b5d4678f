/*
 * Walks the forgotten-password flow from the guide screen. The SMS code the backend issued for the
 * number is typed in, a mismatched repeat is refused with a toast, and the matching one is
 * accepted. The new password then logs in on NA_LoginActivity.
 */
package com.ixdetra.nursing.ui.login;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.ui.mainmenu.NA_MainActivity;

import org.junit.Test;

/** Reset a forgotten password with the SMS code. */
public class FindPasswordTest extends AppTest {

    @Test
    public void aNewPasswordSetWithTheSmsCodeLogsIn() {
        backend.register("13800000004", "old", "赵护士");
        // Starting with no activity name reaches the guide, whose login button leads on to the
        // login screen.
        app.start((String) null);
        app.click("btn_guide_login");
        app.click("forget_password");
        app.type("mobile", "13800000004");
        app.click("sendCode");
        app.type("code", backend.smsCode("13800000004"));
        app.click("nextButton");
        assertEquals(TA_FindPasswordFinish.class, app.activity().getClass());
        app.type("password", "new");
        app.type("repassword", "newer");
        app.click("finishButton");
        assertEquals("两次密码不一致", app.latestToast());
        // The mismatch leaves the user on the finish screen, so only repassword is retyped before
        // submitting again.
        app.type("repassword", "new");
        app.click("finishButton");
        assertEquals("修改成功", app.latestToast());
        assertEquals(NA_LoginActivity.class, app.activity().getClass());
        app.type("username", "13800000004");
        app.type("password", "new");
        app.click("email_sign_in_button");
        assertEquals(NA_MainActivity.class, app.activity().getClass());
    }
}
