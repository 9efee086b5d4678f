/*
 * Tests NA_ScheduleActivity, the month and week views of a nurse's own shifts. A fling of -300
 * from the home opens it on the month, and a fling of 300 opens it on the week. The tests schedule
 * shifts through OldScreensTest's helpers, then check the shift shown for a picked day, the alarms
 * kept by Robolectric's AlarmManager shadow, and the week that follows a Sunday.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ixdetra.nursing.PhoneClock;
import com.ixdetra.nursing.expview.widget.WheelView;
import com.ixdetra.nursing.ui.login.OldScreensTest;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;

/** The month and week views of my shifts, from the nurse's home. */
public class NA_ScheduleActivityTest extends OldScreensTest {

    @Test
    public void aFlingFromTheHomeShowsTheMonthWithTodaysShiftThenTheWeek() {
        department();
        schedule(NURSE, dayClass, DEVICE_TODAY);
        webLogIn(NURSE, PASSWORD);
        app.fling(-300);
        assertEquals(NA_ScheduleActivity.class, app.activity().getClass());
        // The month title is the year, 年, the month number without padding, 月 and a trailing tab.
        assertEquals(DEVICE_TODAY.getYear() + "年" + DEVICE_TODAY.getMonthValue() + "月\t", app.text("currentMonth"));
        assertEquals("白班", app.text("apply_pre_currentclass"));
        assertEquals("08:00-16:00", app.text("apply_classtime"));
        // id_tab_knock switches the month view to the week view.
        app.click("id_tab_knock");
        assertNotNull(app.find("currentWeek"));
        assertEquals(null, app.find("currentMonth"));
    }

    @Test
    public void alarmsSetForTwoDaysInTheMonthAreBothKept() {
        department();
        LocalDate tomorrow = DEVICE_TODAY.plusDays(1);
        schedule(NURSE, dayClass, DEVICE_TODAY);
        schedule(NURSE, nightClass, tomorrow);
        webLogIn(NURSE, PASSWORD);
        app.fling(-300);
        setAlarmAt2359();
        // When tomorrow falls in the next month, the calendar has to be moved before its day can
        // be tapped.
        if (tomorrow.getMonthValue() != DEVICE_TODAY.getMonthValue()) {
            app.click("nextMonth");
        }
        tapMonthDay(tomorrow.getDayOfMonth());
        assertEquals("晚班", app.text("apply_pre_currentclass"));
        setAlarmAt2359();
        // Setting an alarm for tomorrow must not replace today's, so the shadow keeps two
        // scheduled alarms.
        assertEquals(2, shadowOf((AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
    }

    /**
     * Opens the alert dialog for the selected day, sets its hour and minute wheels to 23:59 and
     * confirms.
     */
    private void setAlarmAt2359() {
        app.click("apply_alert_set");
        ((WheelView) app.find("hour")).setCurrentItem(23);
        ((WheelView) app.find("mins")).setCurrentItem(59);
        app.click("set_btn");
    }

    @Test
    public void aDayWithoutAShiftOffersThePreferredShift() {
        department();
        webLogIn(NURSE, PASSWORD);
        // The opposite fling opens the week view directly.
        app.fling(300);
        assertNotNull(app.find("currentWeek"));
        app.click("id_tab_knock");
        assertEquals("暂未排班", app.text("expect_status_txt"));
    }

    @Test
    public void onASundayTheNextWeekStartsTomorrow() {
        department();
        webLogIn(NURSE, PASSWORD);
        // the phone's today: the coming Sunday at noon
        ZonedDateTime now = ZonedDateTime.now();
        // nextOrSame keeps today when it is already a Sunday.
        ZonedDateTime sunday = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).toLocalDate().atTime(12, 0).atZone(now.getZone());
        // The offset is the gap in milliseconds from now to that noon: a Thursday at 09:00 gives 3
        // days and 3 hours, which is 270000000.
        System.setProperty(PhoneClock.OFFSET, String.valueOf(Duration.between(now, sunday).toMillis()));
        app.fling(300);
        app.click("nextWeek");
        ZonedDateTime monday = sunday.plusDays(1);
        // The next week's first day is shown as month and day of month without padding.
        assertEquals(monday.getMonthValue() + "-" + monday.getDayOfMonth(), app.text("myschedule_day"));
    }
}
