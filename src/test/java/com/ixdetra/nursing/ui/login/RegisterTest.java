/*
 * Covers the newer registration. The mobile number is entered first, and only an unused number
 * moves on to the code screen. That screen checks for empty fields, then matching passwords, then
 * the SMS code, in that order. A completed registration ends on the login screen, where the new
 * credentials open NA_MainActivity.
 */
package com.ixdetra.nursing.ui.login;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.ui.mainmenu.NA_MainActivity;

import org.junit.Test;

/** Register with the SMS code, then log in. */
public class RegisterTest extends AppTest {

    /**
     * Reaches the code screen from a fresh start. An unused number moves the app to
     * TA_RegisterOkActivity, while a registered one stays on TA_RegisterActivity.
     */
    private void toTheCodeScreen(String telephone) {
        app.start((String) null);
        app.click("btn_guide_login");
        app.click("register_new");
        app.type("mobile", telephone);
        app.click("nextButton");
    }

    @Test
    public void aNewUserRegistersWithTheSmsCodeAndLogsIn() {
        toTheCodeScreen("13800000003");
        assertEquals(TA_RegisterOkActivity.class, app.activity().getClass());
        app.click("sendCode");
        app.type("code", backend.smsCode("13800000003"));
        app.type("password", "pw3");
        app.type("repassword", "pw3");
        app.click("loginButton");
        assertEquals("注册成功!", app.latestToast());
        assertEquals(NA_LoginActivity.class, app.activity().getClass());
        app.type("username", "13800000003");
        app.type("password", "pw3");
        app.click("email_sign_in_button");
        assertEquals(NA_MainActivity.class, app.activity().getClass());
    }

    @Test
    public void aRegisteredNumberIsRefused() {
        backend.register("13800000003", "pw3", "王护士");
        toTheCodeScreen("13800000003");
        assertEquals(TA_RegisterActivity.class, app.activity().getClass());
        assertEquals("该手机号已注册", app.latestToast());
    }

    @Test
    public void theCodeScreenChecksItsFieldsAndTheCode() {
        toTheCodeScreen("13800000003");
        // A code is requested but nothing is typed, so the empty-field check fires first.
        app.click("sendCode");
        app.click("loginButton");
        assertEquals("验证码或密码不能为空", app.latestToast());
        // Picks a code sure to differ from the issued one: 1111 if the backend issued 0000,
        // otherwise 0000.
        app.type("code", "0000".equals(backend.smsCode("13800000003")) ? "1111" : "0000");
        app.type("password", "pw3");
        app.type("repassword", "pw4");
        app.click("loginButton");
        // The password mismatch is reported before the code is checked, so the wrong code only
        // shows once the passwords agree.
        assertEquals("两次密码不一致", app.latestToast());
        app.type("repassword", "pw3");
        app.click("loginButton");
        assertEquals("您输入的验证码不正确！", app.latestToast());
        assertEquals(TA_RegisterOkActivity.class, app.activity().getClass());
    }
}
