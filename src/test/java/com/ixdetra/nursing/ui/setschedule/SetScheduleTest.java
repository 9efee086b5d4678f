/*
 * Tests the older screens for setting the schedule: NA_SetScheduleActivity plans the days, the
 * adjust button opens one day's shifts, and the add and check lists staff it and show who works on
 * a date. Every test runs on a 360 by 1200 dp screen, and before each one the head nurse is logged
 * in and the planning screen started. Results are read back from the backend, through staff(date)
 * for the day's 白班 assignments.
 */
package com.ixdetra.nursing.ui.setschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.PhoneClock;


import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

/** The head nurse plans the week and staffs a day, and who works on a date. */
@Config(qualifiers = "w360dp-h1200dp")
public class SetScheduleTest extends AppTest {

    private String head;
    private int day;

    @Before
    public void department() {
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        backend.nurse(head, "13800000003", "secret3", "张护士");
        day = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        backend.shiftClass(head, "晚班", "晚", "16:00", "24:00", 8);
        app.oldLogIn(backend, head);
        app.start("com.ixdetra.nursing.ui.setschedule.NA_SetScheduleActivity");
    }


    /** The day the adjust button opened. */
    private String openDay() {
        // Opens the adjust screen and returns the date that the screen received in its intent
        // extra.
        app.click("setschedule_adjustment");
        return app.activity().getIntent().getStringExtra("select_date");
    }

    /**
     * Every nurse of the department for the date, flagged for the day's 白班 as shiftFlag.
     */
    private JSONArray staff(String date) {
        return backend.object("GET", "nursingCycleSchedule/getAllNurseByGroupId", null, "access_token", head,
                "date", date, "nursingShiftsId", String.valueOf(day)).optJSONArray("data");
    }

    @Test
    public void staffingADayFromTheApplicantsAndTheGroupSavesIt() throws Exception {
        String date = openDay();
        String wang = backend.login("13800000002", "secret2");
        // 王 (nurse id 2) applies through the API for 白班 on that date, so the applicants dialog has
        // one entry.
        backend.call("POST", "nursingCycleSchedule/applicationSchedule", null, "access_token", wang,
                "nurseId", "2", "date", date, "nursingShiftsId", String.valueOf(day), "reason", "想上白班");
        app.click("apply_item_hopePerson");
        assertEquals("王护士", app.text("apply_schdule_hopeperson_dg_name"));
        app.click("apply_schdule_hopeperson_dg_checkbox");
        app.back();
        // The grid's add cell opens the add list, titled with the class.
        app.click("gridview_item_img");
        assertEquals(NA_NurseHeadAddListActivity.class, app.activity().getClass());
        assertEquals("白班", app.text("repleace_toolbar"));
        app.click("张护士");
        app.click("action_save");
        // 王 from the applicants and 张 from the add list make two staffed.
        assertEquals("2/0 人", app.text("apply_item_schedulenum"));
        app.click("action_save");
        assertEquals("保存成功", app.latestToast());
        assertEquals(NA_SetScheduleActivity.class, app.activity().getClass());
        JSONArray staff = staff(date);
        for (int i = 0; i < staff.length(); i++) {
            // On the server both nurses are on the shift (flag 1) and the head nurse is not (flag
            // 2). The nurse's name is the assertion message.
            assertEquals(staff.getJSONObject(i).getString("name"), staff.getJSONObject(i).getString("name").equals("李护士长") ? 2 : 1,
                    staff.getJSONObject(i).getInt("shiftFlag"));
        }
    }

    @Test
    public void aShiftNobodyAskedForSaysSoAndAddingNobodyIsRefused() throws Exception {
        String date = openDay();
        app.click("apply_item_hopePerson");
        assertEquals("没有人申请", app.latestToast());
        // With nobody chosen, saving shows a dialog instead of returning.
        app.click("gridview_item_img");
        app.click("action_save");
        assertEquals("没有选中任何记录", app.text("message"));
        // Nothing was saved, so the first listed nurse keeps flag 2, the flag the head nurse has
        // in the first test.
        assertEquals(2, staff(date).getJSONObject(0).getInt("shiftFlag"));
    }

    @Test
    public void aNurseTappedAfterDeleteModeIsTurnedOffAgainStaysOnTheShift() {
        openDay();
        app.click("gridview_item_img");
        // 张 is added to the shift first.
        app.click("张护士");
        app.click("action_save");
        app.click("gridview_item_img#2"); // the delete cell: on, then off again
        app.click("gridview_item_img#2");
        // Delete mode is off again, so this tap must not take her off.
        app.click("张护士");
        assertEquals("1/0 人", app.text("apply_item_schedulenum"));
        assertEquals("张护士", app.text("gridview_item_text"));
    }

    @Test
    public void aSearchMatchingNobodyEmptiesTheAddList() {
        openDay();
        app.click("gridview_item_img");
        // No staff name contains 赵, so the list becomes empty.
        app.type("filter_edit", "赵");
        assertNull(app.find("张护士"));
    }

    @Test
    public void aSearchMatchingNobodyEmptiesTheStaffList() {
        // The staff list is opened from the main menu's schedule button.
        app.start("com.ixdetra.nursing.ui.mainmenu.NA_MainMenuActivity");
        app.click("img_schedule_class");
        assertEquals("王护士", app.text("tv_name"));
        app.type("filter_edit", "赵");
        assertNull(app.find("tv_name"));
    }

    @Test
    public void theDaysStaffListIsSortedWithoutMeAndSearchable() {
        String date = openDay();
        // Puts 张 (user id 3) on 白班 for that date directly through the API.
        backend.call("POST", "nursingCycleSchedule/saveAllnursingSchedule", "[{\"nurseUserId\":\"3\",\"nursingShiftsId\":\"" + day + "\"}]",
                "access_token", head, "shiftsTime", date);
        app.back();
        // Restarts the planning screen so that it loads the saved day.
        app.start("com.ixdetra.nursing.ui.setschedule.NA_SetScheduleActivity");
        app.click("setschedule_release");
        assertEquals(NA_NurseScheduleCheckListActivity.class, app.activity().getClass());
        assertEquals("查看当前排班", app.text("repleace_toolbar"));
        // The header is the date, two spaces and its weekday from StringUtils.getWeekOfDate.
        assertEquals(date + "  " + com.ixdetra.nursing.utils.StringUtils.getWeekOfDate(date), app.text("date"));
        // The letter heading the first group, 王's.
        assertEquals("W", app.text("catalog"));
        assertEquals("王护士", app.text("tv_name"));
        assertEquals("未排班", app.text("tv_info"));
        // The head nurse is left out of her own list.
        assertNull(app.find("李护士长"));
        app.type("filter_edit", "张");
        assertEquals("张护士", app.text("tv_name"));
        assertEquals("已排班", app.text("tv_info"));
    }

    @Test
    public void onASundayTheWeekShownIsTheOneEndingToday() {
        // the phone's today: the coming Sunday at noon
        ZonedDateTime now = ZonedDateTime.now();
        // nextOrSame keeps today if it is already a Sunday.
        ZonedDateTime sunday = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).toLocalDate().atTime(12, 0).atZone(now.getZone());
        System.setProperty(PhoneClock.OFFSET, String.valueOf(Duration.between(now, sunday).toMillis()));
        app.back();
        // The restarted screen works out its week from the shifted clock.
        app.start("com.ixdetra.nursing.ui.setschedule.NA_SetScheduleActivity");
        // On a Sunday the week shown starts six days earlier, on the Monday, in ISO form.
        assertEquals(sunday.toLocalDate().minusDays(6).toString(), app.text("setschedule_day"));
    }
}
