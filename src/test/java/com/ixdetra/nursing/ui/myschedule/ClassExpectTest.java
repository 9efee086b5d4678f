/*
 * Tests the form in which a nurse states a preferred shift for a day picked on the schedule tab:
 * storing it, reaching it from the second tab's plus button, asking for a missing reason and
 * refusing when the department has no classes. It relies on ScheduleCase for the seeding, the
 * fields head, dep, me, night and today, and the pick helper. entries reads back what the server
 * stored, so every test can check the server as well as the screen.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** A nurse states a preferred shift for a day without one (TA_ClassExpect). */
public class ClassExpectTest extends ScheduleCase {

    /** A day of this month other than today. */
    final LocalDate free = today.getDayOfMonth() == 1 ? today.plusDays(1) : today.withDayOfMonth(1);

    JSONArray entries() {
        // The date range is wide enough for any test day, so an empty array shows that nothing was
        // stored at all.
        return backend.array("q/class/detail/department", head, "departmentId", "" + dep, "startDate", "20000101", "endDate", "29991231");
    }

    @Test
    public void aPreferredShiftIsStoredAndShownOnItsDay() throws JSONException {
        department();
        logIn("13800000002", "secret2");
        app.click("tab1");
        // free is never today, so the form opens for a day that had to be picked, not for the
        // default day.
        pick(free);
        app.click("tv_operationclass");
        assertEquals(TA_ClassExpect.class, app.activity().getClass());
        assertEquals(free.toString("yyyy-MM-dd"), app.text("et_expecttime"));
        app.click("et_expectclass");
        app.click("夜班");
        app.type("et_expectreason", "想上夜班");
        app.click("btn_apply");
        assertEquals("提交成功!", app.latestToast());
        JSONObject stored = entries().getJSONObject(0);
        assertEquals(me, stored.getInt("employeId"));
        assertEquals(night, stored.getInt("classId"));
        // classDate is stored as an int of the date's digits with no separators, in yyyyMMdd
        // order.
        assertEquals(Integer.parseInt(free.toString("yyyyMMdd")), stored.getInt("classDate"));
        assertEquals("想上夜班", stored.getString("reason"));
        // Back on the schedule, the day shows the preferred class and no longer offers the action.
        assertEquals("期望班次:夜班", app.text("tv_class1"));
        assertNull(app.find("tv_operationclass"));
    }

    @Test
    public void thePlusButtonOpensThePreferredShiftForTheDayPicked() throws JSONException {
        department();
        logIn("13800000002", "secret2");
        app.click("tab1");
        pick(free);
        app.click("tab2");
        // btn_01 on the second tab opens the same form for the day picked on the first tab, so the
        // pick has to come first.
        app.click("btn_01");
        assertEquals(TA_ClassExpect.class, app.activity().getClass());
        assertEquals(free.toString("yyyy-MM-dd"), app.text("et_expecttime"));
    }

    @Test
    public void aMissingReasonIsAskedForAndNothingIsSent() throws JSONException {
        department();
        logIn("13800000002", "secret2");
        app.click("tab1");
        pick(free);
        app.click("tv_operationclass");
        app.click("btn_apply");
        // The missing reason is flagged on its field, the form stays open and nothing reaches the
        // server.
        assertEquals("请输入原因", String.valueOf(((EditText) app.find("et_expectreason")).getError()));
        assertEquals(TA_ClassExpect.class, app.activity().getClass());
        assertEquals(0, entries().length());
    }

    @Test
    public void withoutClassesThereIsNothingToPrefer() throws JSONException {
        // Seeds a head nurse and a nurse but no class, and sets head and dep itself because
        // department() is not called here.
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        dep = backend.departmentId(head);
        logIn("13800000002", "secret2");
        app.click("tab1");
        pick(free);
        app.click("tv_operationclass");
        // The reason is filled in, so the only thing missing is a class, which the form reports
        // with a toast.
        app.type("et_expectreason", "想休息");
        app.click("btn_apply");
        assertEquals("没有可选班次", app.latestToast());
        assertEquals(0, entries().length());
    }
}
