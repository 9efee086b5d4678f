/*
 * Checks the main screen as each role sees it. A head nurse reaches every tab's page, and the plus
 * popup offers three actions: scheduling, a second action, and export by email. A nurse's popup
 * lacks btn_02 and its first action opens the preferred-shift screen. A user without a department
 * is sent to the contacts tab.
 */
package com.ixdetra.nursing.ui.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.ui.myschedule.TA_ClassExpect;
import com.ixdetra.nursing.ui.myschedule.TA_ScheduleClassActivity;

import org.junit.Test;

import java.time.Duration;

/** The main screen: its four tabs and the "+" popup by role. */
public class MainScreenTest extends AppTest {

    @Test
    public void theTabsShowTheirPagesAndTheHeadNurseSchedulesAndExports() {
        backend.headNurse("13900000001", "secret1", "李护士长", "外科");
        logIn("13900000001", "secret1");
        // Each pair names a tab and a view found only on that tab's page.
        String[][] pages = {{"tab1", "ib_setschedule"}, {"tab3", "rl_addbyhandle"}, {"tab4", "rl_me_info"}, {"tab0", "lly_system_message"}};
        for (String[] page : pages) {
            app.click(page[0]);
            assertNotNull(app.find(page[1]));
        }
        app.click("tab2");
        // The head nurse's plus popup shows all three buttons.
        assertTrue(app.find("btn_01") != null && app.find("btn_02") != null && app.find("btn_03") != null);
        app.click("btn_01");
        assertEquals(TA_ScheduleClassActivity.class, app.activity().getClass());
        // Back leaves the scheduling screen, and tab2 reopens the popup for the export.
        app.back();
        app.click("tab2");
        app.click("btn_03");
        // An address with no dot after the @ is refused with a toast.
        app.type("email_et", "head@example");
        app.click("确认");
        assertEquals("Email地址不合法", app.latestToast());
        app.waitFor(Duration.ofSeconds(4));
        app.click("tab2");
        app.click("btn_03");
        app.type("email_et", "head@example.com");
        app.click("确认");
        assertEquals("导出成功!", app.latestToast());
        // The backend records the export, and its printed log names the given address.
        assertTrue(backend.printed().contains("export for head@example.com"));
    }

    @Test
    public void aNurseGetsThePreferredShiftForADayWithout() {
        String head = backend.headNurse("13900000001", "secret1", "李护士长", "外科");
        backend.nurse(head, "13800000011", "secret2", "张伟");
        logIn("13800000011", "secret2");
        app.click("tab1");
        app.click("tab2");
        // A nurse's popup has no btn_02, and btn_01 opens TA_ClassExpect instead of the scheduling
        // screen.
        assertNull(app.find("btn_02"));
        app.click("btn_01");
        assertEquals(TA_ClassExpect.class, app.activity().getClass());
    }

    @Test
    public void withoutADepartmentThePlusLeadsToTheContactsTab() {
        backend.register("13800000001", "secret1", "王护士");
        logIn("13800000001", "secret1");
        app.click("tab2");
        // Without a department the plus shows a toast and switches to the contacts tab, where
        // rl_createDepartment is found.
        assertEquals("请先创建或加入科室", app.latestToast());
        assertNotNull(app.find("rl_createDepartment"));
    }
}
