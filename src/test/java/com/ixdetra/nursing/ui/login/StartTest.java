/*
 * Covers what the app shows at start and after logging in. A fresh start shows CA_GuideActivity,
 * whose login button opens NA_LoginActivity. A good login stores the user in AppContext and the
 * mobile number in mCache. Numbers and a password placed in mCache before the start trigger an
 * automatic login, and a failing automatic login falls back to the guide with a toast.
 */
package com.ixdetra.nursing.ui.login;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.ui.mainmenu.CA_GuideActivity;
import com.ixdetra.nursing.ui.mainmenu.NA_MainActivity;

import org.junit.Test;

/** Jobs 1 and 2: the start, the login and the auto-login. */
public class StartTest extends AppTest {

    @Test
    public void aFirstStartLeadsThroughTheGuideToTheLoginScreen() {
        app.start((String) null);
        assertEquals(CA_GuideActivity.class, app.activity().getClass());
        app.click("btn_guide_login");
        assertEquals(NA_LoginActivity.class, app.activity().getClass());
    }

    @Test
    public void logInOpensTheMainScreenAndKeepsTheLogin() {
        int id = backend.register("13800000001", "secret1", "王护士");
        logIn("13800000001", "secret1");
        assertEquals(NA_MainActivity.class, app.activity().getClass());
        AppContext context = (AppContext) app.app;
        assertEquals(Integer.valueOf(id), context.getUserBean().getId());
        // The mobile number is kept in mCache under loginmobile, the key the start-up reads.
        assertEquals("13800000001", context.mCache.getAsString("loginmobile"));
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndStays() {
        backend.register("13800000001", "secret1", "王护士");
        logIn("13800000001", "wrong");
        assertEquals(NA_LoginActivity.class, app.activity().getClass());
        // A failed manual login shows the server's text in tv_alertinfo rather than as a toast.
        assertEquals("用户名或密码错误", app.text("tv_alertinfo"));
    }

    @Test
    public void aCachedLoginLogsInAtTheStart() {
        backend.register("13800000001", "secret1", "王护士");
        AppContext context = (AppContext) app.app;
        // Both loginmobile and loginpassword are put in mCache before the start, so the app logs
        // in without the login screen.
        context.mCache.put("loginmobile", "13800000001");
        context.mCache.put("loginpassword", "secret1");
        app.start((String) null);
        assertEquals(NA_MainActivity.class, app.activity().getClass());
        // Both sides are compared as booleans: the backend issuing a non-empty token for these
        // credentials must match the app holding an access token.
        assertEquals(backend.login("13800000001", "secret1").length() > 0, context.getAccess_token() != null);
    }

    @Test
    public void aCachedLoginThatFailsGoesToTheGuide() {
        AppContext context = (AppContext) app.app;
        context.mCache.put("loginmobile", "13800000009");
        context.mCache.put("loginpassword", "nope");
        app.start((String) null);
        assertEquals(CA_GuideActivity.class, app.activity().getClass());
        // The number was never registered, so the automatic login fails and the app falls back to
        // the guide.
        assertEquals("用户名或密码错误", app.latestToast());
    }
}
