package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixdetra.nursing.ui.login.OldScreensTest;

import org.junit.Test;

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
}
