package com.ixdetra.nursing.ui.login;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.ui.mainmenu.NA_MainMenuActivity;

import org.junit.Test;

/** Job O1: the older screens' web login. */
public class AuthorizePageTest extends AppTest {

    @Test
    public void aNurseLogsInOnTheWebPageAndGetsTheNurseHome() {
        String head = backend.headNurse("13900000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        app.start("com.ixdetra.nursing.ui.login.AuthorizePage");
        app.submitWebForm("name", "13800000002", "password", "secret2");
        System.out.println(app.dump());
        assertEquals(NA_MainMenuActivity.class, app.activity().getClass());
    }
}
