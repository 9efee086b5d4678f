/*
 * Exercises the older registration screen for both roles through the fill helper. A head nurse
 * registers together with a department, which goes into the backend's creation queue. A nurse goes
 * on to NA_RegisterNextActivity, names her head nurse by phone, and confirms on
 * NA_RegisterOkActivity. After that, both accounts resolve to the same department id.
 */
package com.ixdetra.nursing.ui.login;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.ui.mainmenu.CA_TermsActivity;


import org.junit.Test;

/** The older registration, of a head nurse with her department, or of a nurse into her head nurse's group. */
public class OldRegisterTest extends AppTest {


    /**
     * Opens NA_RegisterActivity directly and fills the fields both roles share. The nurse path
     * switches the segment control first, so the form shows that role's fields.
     */
    private void fill(boolean nurse, String tel, String name, String password) {
        app.start("com.ixdetra.nursing.ui.login.NA_RegisterActivity");
        if (nurse) {
            View segments = app.find("segment_control");
            long t = SystemClock.uptimeMillis();
            // A single ACTION_UP is sent at three quarters of the control's width and 5 px from
            // its top, which lands in its right half.
            segments.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, segments.getWidth() * 0.75f, 5, 0));
        }
        app.type("nursename", name);
        app.type("emailEdit", tel);
        app.click("sendCode");
        // The code is read from backend only after sendCode is tapped, so that the backend has
        // issued one for this number.
        app.type("captchaEdit", backend.smsCode(tel));
        app.type("setPassword", password);
    }

    @Test
    public void aHeadNurseRegistersWithHerDepartment() throws Exception {
        fill(false, "13900000001", "赵护士长", "abc123");
        app.type("hospitalname", "第一医院");
        app.type("depatmentname", "外科");
        app.click("loginButton");
        assertEquals("注册成功，科室等待审核", app.text("message"));
        app.click("确定");
        // Confirming the dialog leaves no current activity.
        assertEquals(null, app.activity());
        String token = backend.login("13900000001", "abc123");
        assertEquals("外科", backend.array("q/department/createwait", token).getJSONObject(0).getString("name"));
    }

    @Test
    public void aNurseFindsHerHeadNurseByPhoneAndJoinsHerGroup() {
        String head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        fill(true, "13900000005", "钱护士", "abc123");
        // For a nurse the button reads 下一步, since registration continues on a second screen.
        assertEquals("下一步", app.text("loginButton"));
        app.click("loginButton");
        assertEquals(NA_RegisterNextActivity.class, app.activity().getClass());
        app.type("mobile", "13800000001");
        app.click("loginButton");
        assertEquals(NA_RegisterOkActivity.class, app.activity().getClass());
        assertEquals("内科", app.text("depatmentname"));
        assertEquals("李护士长", app.text("name"));
        app.click("buttonOK");
        assertEquals("注册成功", app.text("message"));
        // The nurse's token must resolve to the head nurse's department id, which shows she joined
        // the group.
        assertEquals(backend.departmentId(head), backend.departmentId(backend.login("13900000005", "abc123")));
    }

    @Test
    public void aPasswordOfOnlyLettersIsRefusedAndAnUnknownHeadNurseIsSaid() {
        backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        fill(true, "13900000005", "钱护士", "abcdefg");
        app.click("loginButton");
        // abcdefg has letters only, so the 6-16 letters-and-digits rule refuses it.
        assertEquals("密码请输入6-16位数字和字母组合", app.latestToast());
        app.type("setPassword", "abc123");
        app.click("loginButton");
        // No head nurse has this number, so the screen stays on NA_RegisterNextActivity with the
        // message.
        app.type("mobile", "13900000009");
        app.click("loginButton");
        assertEquals("没有此手机号的护士长", app.text("message"));
        assertEquals(NA_RegisterNextActivity.class, app.activity().getClass());
    }

    @Test
    public void theTermsOpenFromTheForm() {
        app.start("com.ixdetra.nursing.ui.login.NA_RegisterActivity");
        app.click("textClause");
        assertEquals(CA_TermsActivity.class, app.activity().getClass());
    }
}
