/*
 * Starts from the week table of ScheduleSetup and follows its class picker to the class list and
 * back. It then follows the table's menu to rest hours and to the statistics.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** Jobs 24-26 from the app's start: the week table's class picker and menu lead to classes, rest hours and totals. */
public class ClassesFromTheScheduleTest extends ScheduleSetup {

    @Test
    public void aClassAddedFromThePickerIsOfferedAndTheMenuOpensRestHoursAndTotals() {
        seed();
        openSchedule();
        // Tapping a cell opens the class picker; settle lets the picker appear before its link is
        // clicked.
        cell(0, 0).performClick();
        app.settle();
        app.click("tvClassSet");
        assertEquals(TA_ClassSet.class, app.activity().getClass());
        app.click("iv_classset");
        app.type("et_classname", "中班");
        app.type("et_subname", "中");
        app.click("action_save");
        app.back();
        assertEquals(TA_ScheduleClassActivity.class, app.activity().getClass());
        // Opening the picker again after going back lists the class just added, so the picker must
        // reload the classes.
        cell(0, 0).performClick();
        app.settle();
        assertNotNull(app.find("中班"));
        // The picker is closed first so that the menu items can be reached.
        app.click("关闭");
        app.click("假期管理");
        assertEquals(TA_HolidayManager.class, app.activity().getClass());
        app.back();
        app.click("班表统计");
        assertEquals(TA_ClassTotal.class, app.activity().getClass());
    }
}
