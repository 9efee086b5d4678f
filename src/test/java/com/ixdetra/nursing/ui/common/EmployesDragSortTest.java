package com.ixdetra.nursing.ui.common;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.ixdetra.nursing.ui.myschedule.ScheduleSetup;
import com.ixdetra.nursing.ui.myschedule.TA_ScheduleClassActivity;

import org.json.JSONArray;
import org.junit.Test;

import java.time.Duration;

/** Job 23: the staff order, dragged in TA_EmployesDragSort, saved and shown by the week table. */
public class EmployesDragSortTest extends ScheduleSetup {

    @Test
    public void aDraggedNurseLeadsTheTable() throws Exception {
        seed();
        openSchedule();
        app.clickToolbarMenu("人员排序");
        assertEquals(TA_EmployesDragSort.class, app.activity().getClass());
        ListView list = (ListView) app.find("dragView");
        int from = list.getChildAt(2).getTop() + list.getChildAt(2).getHeight() / 2;
        int to = list.getChildAt(0).getTop() + 2;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, from, 0));
        app.waitFor(Duration.ofSeconds(1));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_MOVE, 40, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1200, MotionEvent.ACTION_UP, 40, to, 0));
        app.settle();
        assertEquals("0、 张护士", app.text("headtext"));
        app.click("action_save");
        assertEquals(TA_ScheduleClassActivity.class, app.activity().getClass());
        assertEquals("张护士\n0", nameCell(0).getText().toString());
        assertEquals("李护士长\n0", nameCell(1).getText().toString());
        JSONArray staff = backend.array("q/department/employes", head, "departmentId", "" + backend.departmentId(head));
        assertEquals("张护士", staff.getJSONObject(0).getString("realName"));
        assertEquals("王护士", staff.getJSONObject(2).getString("realName"));
    }
}
