package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixdetra.nursing.PhoneClock;
import com.ixdetra.nursing.ui.login.OldScreensTest;

import org.junit.Test;

import java.time.DayOfWeek;
import java.time.Duration;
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
        assertEquals(DEVICE_TODAY.getYear() + "年" + DEVICE_TODAY.getMonthValue() + "月\t", app.text("currentMonth"));
        assertEquals("白班", app.text("apply_pre_currentclass"));
        assertEquals("08:00-16:00", app.text("apply_classtime"));
        app.click("id_tab_knock");
        assertNotNull(app.find("currentWeek"));
        assertEquals(null, app.find("currentMonth"));
    }

    @Test
    public void aDayWithoutAShiftOffersThePreferredShift() {
        department();
        webLogIn(NURSE, PASSWORD);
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
        ZonedDateTime sunday = now.with(TemporalAdjusters.nextOrSame(DayOfWeek.SUNDAY)).toLocalDate().atTime(12, 0).atZone(now.getZone());
        System.setProperty(PhoneClock.OFFSET, String.valueOf(Duration.between(now, sunday).toMillis()));
        app.fling(300);
        app.click("nextWeek");
        ZonedDateTime monday = sunday.plusDays(1);
        assertEquals(monday.getMonthValue() + "-" + monday.getDayOfMonth(), app.text("myschedule_day"));
    }
}
