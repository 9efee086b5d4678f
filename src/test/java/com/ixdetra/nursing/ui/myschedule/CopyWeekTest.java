/*
 * Sets one cell of the week table, copies the week onto the next, and checks both the stored copy
 * and the next week's table.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;


/** Copying the viewed week onto a later one. */
public class CopyWeekTest extends ScheduleSetup {

    @Test
    public void theViewedWeekIsCopiedOntoTheNext() throws Exception {
        seed();
        openSchedule();
        tap(cell(1, 3));
        app.click("夜班");
        app.click("关闭");
        app.click("复制排班");
        app.click("确认");
        showToasts();
        assertEquals("复制成功", app.latestToast());
        // Entry 0 is the class set by hand and entry 1 is its copy.
        JSONObject copy = entries().getJSONObject(1);
        assertEquals(date(10), copy.getInt("classDate"));
        assertEquals(2, copy.getInt("employeId"));
        app.click("nextWeek");
        // The next week shows the class's short name in the same cell.
        assertEquals("夜", cell(1, 3).getText().toString());
    }
}
