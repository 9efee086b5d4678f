/*
 * Checks the older screens' web login on top of the department() fixture. A nurse lands on
 * NA_MainMenuActivity with her user model and shift classes stored locally. A wrong password keeps
 * AuthorizePage and shows the server's message. The head nurse's home lists the scheduled shifts
 * with their staff counts.
 */
package com.ixdetra.nursing.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdetra.nursing.bean.NursingShiftsModel;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.ui.mainmenu.NA_MainMenuActivity;
import com.ixdetra.nursing.ui.mainmenu.NF_HomeMenuFragmentNurseHead;

import org.junit.Test;

/** The older screens' web login; and the head nurse's home it leads to. */
public class AuthorizePageTest extends OldScreensTest {

    @Test
    public void aNurseLogsInOnTheWebPage() throws Exception {
        department();
        webLogIn(NURSE, PASSWORD);
        assertEquals(NA_MainMenuActivity.class, app.activity().getClass());
        AppContext context = (AppContext) app.app;
        assertEquals(2, context.getUserModel().getUserType());
        assertEquals("13800000002", context.getUserModel().getTelephone());
        // The two NursingShiftsModel rows match the day and night classes that department()
        // creates.
        assertEquals(2, context.getDbUtils().findAll(NursingShiftsModel.class).size());
    }

    @Test
    public void aWrongPasswordShowsThePageAgainWithTheServersMessage() {
        department();
        webLogIn(NURSE, "wrong");
        assertEquals(AuthorizePage.class, app.activity().getClass());
        assertTrue(app.webPage().contains("用户名或密码错误"));
    }

    @Test
    public void theRightPasswordAfterAWrongOneLogsIn() {
        department();
        webLogIn(NURSE, "wrong");
        // The form is submitted again on the same page that showed the error.
        app.submitWebForm("name", NURSE, "password", PASSWORD);
        assertEquals(NA_MainMenuActivity.class, app.activity().getClass());
    }

    @Test
    public void theHeadNurseGetsTodaysShiftsAndTheirStaff() {
        department();
        // The nurse is put on the day class for the device's date.
        schedule(NURSE, dayClass, DEVICE_TODAY);
        webLogIn(HEAD, PASSWORD);
        assertEquals(NF_HomeMenuFragmentNurseHead.class,
                ((NA_MainMenuActivity) app.activity()).getSupportFragmentManager().findFragmentByTag("nurseHeadhomepage").getClass());
        // item_schudle shows the class's short name followed by a colon, and item_personnum counts
        // the one scheduled nurse.
        assertEquals("白：", app.text("item_schudle"));
        assertEquals("1", app.text("item_personnum"));
    }
}
