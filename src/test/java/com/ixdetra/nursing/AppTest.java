package com.ixdetra.nursing;

import com.ixdetra.nursing.common.UIHelper;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import java.lang.reflect.Field;

import server.StubServer;

/** A job's test: a fresh stand-in server on 127.0.0.1, and the host that runs the app against it. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected AppDriver app;
    protected Backend backend;

    @Before
    public void startServer() throws ReflectiveOperationException {
        // each test is a new process of the app: no EventBus subscribers left from the last one
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        server = new StubServer(0);
        server.start();
        app = new AppDriver("127.0.0.1:" + server.getPort(), System.out);
        backend = new Backend(server.getPort());
    }

    /** From the first start through the guide to the login screen, then logs in. */
    protected void logIn(String name, String password) {
        app.start((String) null);
        app.click("btn_guide_login");
        app.type("username", name);
        app.type("password", password);
        app.click("email_sign_in_button");
    }

    @After
    public void stopServer() {
        UIHelper.cancelAllToast(); // the toast queue is static: a toast still up would hold back the next test's
        backend.close();
        server.stop();
        System.setProperty(PhoneClock.OFFSET, "0"); // the next test's fields take today before its driver starts
    }
}
