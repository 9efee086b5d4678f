/*
 * Logs in a head nurse, then starts each listed screen directly and checks its class and the title
 * it shows.
 */
package com.ixdetra.nursing.ui;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;

import org.junit.Test;

/** The screens nothing in the app opens: each opens when the host starts it. */
public class UnreachedScreensTest extends AppTest {

    @Test
    public void eachOpensWithItsTitle() {
        backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        logIn("13800000001", "secret1");
        // Each triple gives the class under com.ixdetra.nursing, the id of the view holding the
        // title, and the expected title. NA_MeActivity expects an empty title.
        String[][] screens = {{"ui.myschedule.TA_ClassFirstSet", "repleace_toolbar", "排班设置"},
                {"ui.me.TA_EmployeChoose", "repleace_toolbar", "排班设置"}, {"ui.mainmenu.NA_FindActivity", "repleace_toolbar", "发现"},
                {"ui.me.NA_MeActivity", "repleace_toolbar", ""}, {"ui.me.NA_HelpFeedbackActivity", "top_textview", "意见反馈"}};
        for (String[] s : screens) {
            app.start("com.ixdetra.nursing." + s[0]);
            // The screen name is the assertion message, so a failure says which screen failed.
            assertEquals(s[0], "com.ixdetra.nursing." + s[0], app.activity().getClass().getName());
            assertEquals(s[0], s[2], app.text(s[1]));
            // Going back closes the screen before the next one starts.
            app.back();
        }
    }
}
