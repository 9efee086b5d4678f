package com.ixdetra.nursing;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

import server.StubServer;

/** A job's test: a fresh stand-in server on 127.0.0.1, and the host that runs the app against it. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    protected StubServer server;
    protected AppDriver app;

    @Before
    public void startServer() {
        server = new StubServer(0);
        server.start();
        app = new AppDriver("127.0.0.1:" + server.getPort(), System.out);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
