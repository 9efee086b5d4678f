/*
 * Drives the schedule tab end to end. Each test builds a department on the test backend through
 * ScheduleCase's department() and schedule(), then logs in as 王护士 (13800000002) and opens tab1. It
 * then checks the month and week calendars, the picked day's classes and their staff, the notices
 * and the totals. The month calendar's text is read by capturing what it draws with drawn(). Days
 * are picked by touching computed cell centres in a seven-column grid whose first column is Sunday
 * (joda's day of week modulo 7), so the tests depend on that layout.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** The schedule tab, its month and week calendars, the day's classes, staff, notices and totals. */
public class MyScheduleTest extends ScheduleCase {

    @Test
    public void theScheduleTabShowsMyClassesTheirStaffTheNoticesAndMyTotals() throws JSONException {
        department();
        // 王 gets both classes today and 赵 only the day class, which gives the staff tabs 白:2 and
        // 夜:1 checked below.
        schedule(me, day, today);
        schedule(zhao, day, today);
        schedule(me, night, today);
        // A message of type 4000 sent to 王's user id; its content is JSON carrying a title and a
        // body, and the body 周五开会 is what the tab must list as a notice.
        backend.call("POST", "message/send", new JSONObject().put("msgType", 4000).put("toUserIds", new JSONArray().put(meUser))
                .put("content", new JSONObject().put("title", "会议").put("content", "周五开会").toString()).toString(), "accessToken", head);
        logIn("13800000002", "secret2");
        app.click("tab1");
        // Today's cell draws the abbreviations of both of 王's classes joined by a space.
        assertTrue(drawn(app.find("month_calendar")).contains("白 夜"));
        pick(today);
        assertTrue(app.text("tv_classdate").startsWith("班次 (" + today.toString("yyyy.MM.dd")));
        assertEquals("白班", app.text("tv_class1"));
        assertEquals("夜班", app.text("tv_class2"));
        assertEquals("申请调班", app.text("tv_operationclass"));
        assertNotNull(app.find("白:2"));
        assertNotNull(app.find("夜:1"));
        assertNotNull(app.find("周五开会"));
        assertEquals("白班", app.text("tv_class"));
        // The totals belong to the class named in tv_class, 白班: one entry of 8 hours, even though
        // 王 also has 夜班 that day.
        assertEquals("1次", app.text("tv_count"));
        assertEquals("8小时", app.text("tv_hours"));
        app.click("赵护士");
        assertEquals("拨打电话:  13800000003", app.text("teltext"));
        app.click("teltext");
        // The newest intent the host received is the one the tap produced.
        Intent call = app.hostIntents().get(app.hostIntents().size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000003", String.valueOf(call.getData()));
    }

    @Test
    public void aClassWithoutAbbreviationDoesNotShiftTheStaffOfTheTabsAfterIt() throws JSONException {
        department();
        // 培训 is created without an abbreviation, unlike the classes made by shiftClass.
        backend.call("POST", "class/class/create", new JSONObject().put("departmentId", dep).put("name", "培训")
                .put("startTime", "08:00").put("endTime", "12:00").put("manHour", 4).toString(), "accessToken", head);
        int middle = backend.shiftClass(head, "中班", "中", "12:00", "20:00", 8);
        schedule(zhao, middle, today);
        logIn("13800000002", "secret2");
        app.click("tab1");
        // The tab for 中班 comes after the class that has no abbreviation; it must still list 赵, who
        // is the only one on it.
        app.click("中:1");
        app.click("赵护士");
        assertEquals("拨打电话:  13800000003", app.text("teltext"));
    }

    @Test
    public void anUpwardDragFoldsTheMonthIntoTheWeekWhoseDaysCanBePicked() throws JSONException {
        department();
        schedule(me, night, today);
        logIn("13800000002", "secret2");
        app.click("tab1");
        View month = app.find("month_calendar");
        // Dragging up from y 250 to y 20 replaces the month calendar with the week calendar.
        app.touch(month, 100, 250, 100, 20);
        assertNull(app.find("month_calendar"));
        View week = app.find("week_calendar");
        // Centre of today's column, with Sunday as column 0: a Wednesday (day 3) gives 3.5
        // sevenths of the width.
        float x = (today.getDayOfWeek() % 7 + 0.5f) * week.getWidth() / 7f;
        // A touch that starts and ends at the same point acts as a tap on that day.
        app.touch(week, x, 20, x, 20);
        assertTrue(app.text("tv_classdate").startsWith("班次 (" + today.toString("yyyy.MM.dd")));
        assertEquals("夜班", app.text("tv_class1"));
        // Dragging down from y 20 to y 300 unfolds the week back into the month.
        app.touch(week, x, 20, x, 300);
        assertNull(app.find("week_calendar"));
        assertNotNull(app.find("month_calendar"));
    }

    @Test
    public void aDayPickedInAWeekOfAnotherMonthIsInTheMonthShownWhenUnfolded() throws JSONException {
        department();
        logIn("13800000002", "secret2");
        app.click("tab1");
        app.touch(app.find("month_calendar"), 100, 250, 100, 20);
        View week = app.find("week_calendar");
        for (int i = 0; i < 5; i++) {
            // Each right-to-left swipe moves the week calendar one week on, so the loop ends five
            // weeks ahead.
            app.touch(week, week.getWidth() - 10, 20, 10, 20);
        }
        // Column 3 from Sunday, so the tap picks that week's Wednesday.
        float x = 3.5f * week.getWidth() / 7f;
        app.touch(week, x, 20, x, 20);
        app.touch(week, x, 20, x, 300);
        // The Sunday of today's week, five weeks on, plus three days. A Friday today goes back
        // five days to its Sunday, then on 35 days, then to the Wednesday.
        LocalDate picked = today.plusWeeks(5).minusDays(today.getDayOfWeek() % 7).plusDays(3);
        // The title is the year and the month number joined by a dot, with no zero padding.
        assertEquals(picked.getYear() + "." + picked.getMonthOfYear(), app.text("title"));
    }

    @Test
    public void pullingDownReloadsTheClassesAndTheDay() throws Exception {
        department();
        logIn("13800000002", "secret2");
        app.click("tab1");
        // With nothing scheduled today, the button offers a preferred class instead of a swap.
        assertEquals("期望班次", app.text("tv_operationclass"));
        int middle = backend.shiftClass(head, "中班", "中", "12:00", "20:00", 8);
        // The class and the entry are made after the tab has loaded, so only a reload can show
        // them.
        schedule(me, middle, today);
        SwipeRefreshLayout pull = (SwipeRefreshLayout) app.find("fragment_swiperefreshlayout");
        // Dragging down from the top of the month calendar pulls the refresh layout.
        app.touch(app.find("month_calendar"), 100, 20, 100, 400);
        assertEquals("中班", app.text("tv_class1"));
        assertNotNull(app.find("中:1"));
        assertTrue(drawn(app.find("month_calendar")).contains("中"));
        // The reload has finished and the spinner is off.
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void theScheduleButtonWithoutADepartmentSendsToTheContactsTab() {
        // A registered user who belongs to no department.
        backend.register("13800000002", "secret2", "王护士");
        logIn("13800000002", "secret2");
        app.click("tab1");
        app.click("ib_setschedule");
        assertEquals("请先创建或加入科室", app.latestToast());
        // The schedule button needs a department, so it selects the contacts tab after showing the
        // toast.
        assertTrue(app.find("tab3").isSelected());
    }
}
