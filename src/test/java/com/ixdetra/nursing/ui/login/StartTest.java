package com.ixdetra.nursing.ui.login;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;

import org.junit.Test;

public class StartTest extends AppTest {

    @Test
    public void aFirstStartLeadsThroughTheGuideToTheLoginScreen() {
        app.start((String) null);
        assertEquals("com.ixdetra.nursing.ui.mainmenu.CA_GuideActivity", app.activity().getClass().getName());
        app.click("btn_guide_login");
        assertEquals(NA_LoginActivity.class, app.activity().getClass());
    }
}
