package com.ixdetra.nursing.ui.login;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.common.URLs;
import com.ixdetra.nursing.ui.mainmenu.NA_MainActivity;

import org.junit.Test;

/** The server address set in the login screen's dialog is where the requests go. */
public class ServerAddressTest extends AppTest {

    @Test
    public void theAddressSetInTheDialogIsUsedForTheLogin() {
        backend.register("13800000005", "pw5", "钱护士");
        // Port 9 is not the test server's port, so a login sent to this stale address would not
        // reach the backend.
        URLs.saveServerAdd(app.app, "127.0.0.1:9");
        app.start((String) null);
        app.click("btn_guide_login");
        app.click("server_setup");
        app.type("edt_server", "not an address");
        app.click("btn_ok");
        assertEquals("您输入的URL地址不正确", app.latestToast());
        app.type("edt_server", "127.0.0.1:" + server.getPort());
        app.click("btn_ok");
        assertEquals("http://127.0.0.1:" + server.getPort() + "/", URLs.getServerAdd(app.app));
        app.type("username", "13800000005");
        app.type("password", "pw5");
        app.click("email_sign_in_button");
        assertEquals(NA_MainActivity.class, app.activity().getClass());
    }
}
