/*
 * Reorders staff by dragging and checks the new order in the week table and on the server.
 */
package com.ixdetra.nursing.ui.common;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.ui.myschedule.ScheduleSetup;
import com.ixdetra.nursing.ui.myschedule.TA_ScheduleClassActivity;

import org.json.JSONArray;
import org.junit.Test;

/** The staff order, dragged in TA_EmployesDragSort, saved and shown by the week table. */
public class EmployesDragSortTest extends ScheduleSetup {

    @Test
    public void aDraggedNurseLeadsTheTable() throws Exception {
        seed();
        openSchedule();
        app.click("人员排序");
        assertEquals(TA_EmployesDragSort.class, app.activity().getClass());
        // Drags the third row upward from y 20 to y -300. It lands first, so its header number
        // changes from 2 to 0.
        app.drag("2、 张护士", 40, 20, 40, -300);
        assertEquals("0、 张护士", app.text("headtext"));
        app.click("action_save");
        assertEquals(TA_ScheduleClassActivity.class, app.activity().getClass());
        // The saved order reaches the table: the dragged nurse's name cell comes first and the
        // head nurse moves to second.
        assertEquals("张护士\n0", nameCell(0).getText().toString());
        assertEquals("李护士长\n0", nameCell(1).getText().toString());
        // The server lists the staff in the saved order too, with 王护士 still third.
        JSONArray staff = backend.array("q/department/employes", head, "departmentId", "" + backend.departmentId(head));
        assertEquals("张护士", staff.getJSONObject(0).getString("realName"));
        assertEquals("王护士", staff.getJSONObject(2).getString("realName"));
    }
}
