/*
 * Tests the nurse's home of the older screens after the web login. Shifts are scheduled through
 * the backend for TODAY and the next day, and the home's text views name them. The alarm dialog's
 * wheels set a time: a valid time is shown, cached in mCache and scheduled with AlarmManager,
 * while a past or cancelled one is not kept. Pulling main_frame down reloads the home.
 */
package com.ixdetra.nursing.ui.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.expview.widget.WheelView;
import com.ixdetra.nursing.ui.login.OldScreensTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

/** The nurse's home of the older screens, today's and tomorrow's shift, the alarm for today's shift. */
public class NF_HomeMenuFragmentTest extends OldScreensTest {

    @Test
    public void theHomeShowsTodaysAndTomorrowsShiftAndSetsTheAlarmForTodays() {
        department();
        // TODAY is the GMT+8 date, while the alarm and calendar checks use device time.
        schedule(NURSE, dayClass, TODAY);
        schedule(NURSE, nightClass, TODAY.plusDays(1));
        webLogIn(NURSE, PASSWORD);
        assertEquals("白班 08:00-16:00", app.text("homemenu_shift"));
        assertEquals("晚班", app.text("text_tomorrowclass"));

        // The wheels are set to 23:59, a time after the current one, which the dialog requires.
        app.click("img_alert");
        ((WheelView) app.find("hour")).setCurrentItem(23);
        ((WheelView) app.find("mins")).setCurrentItem(59);
        app.click("set_btn");
        // toasts() waits for queued toasts to show, since 设置完成 may follow others.
        assertTrue(toasts().contains("设置完成"));
        assertEquals("23:59", app.text("text_alert"));
        String user = ((AppContext) app.app).getUserModel().getId();
        // The cache key joins class id, user id and the date with no separator. For example, class
        // 5 and user 7 give 57 followed by the yyyy-MM-dd date.
        assertEquals("23:59", ((AppContext) app.app).mCache.getAsString(dayClass + user + TODAY));
        // Robolectric's shadow gives the next scheduled alarm; its trigger hour must be 23.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(23, at.get(Calendar.HOUR_OF_DAY));
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's intent carries the class id and the numeric user id, with -1 read back if
        // either is missing.
        assertEquals(dayClass, intent.getIntExtra("nursingShiftsId", -1));
        assertEquals(Integer.parseInt(user), intent.getIntExtra("userId", -1));
    }

    @Test
    public void pullingDownReloadsTheHomeWithAShiftAddedMeanwhile() {
        department();
        webLogIn(NURSE, PASSWORD);
        assertEquals("未排班", app.text("homemenu_shift"));
        schedule(NURSE, dayClass, TODAY);
        // Dragging from y=20 to y=400 within main_frame is a pull-down that reloads the home from
        // the backend.
        app.drag("main_frame", 100, 20, 100, 400);
        assertEquals("白班 08:00-16:00", app.text("homemenu_shift"));
    }

    @Test
    public void aPastOrCancelledAlarmTimeIsNotKept() {
        department();
        schedule(NURSE, dayClass, TODAY);
        webLogIn(NURSE, PASSWORD);
        app.click("img_alert");
        ((WheelView) app.find("hour")).setCurrentItem(0);
        ((WheelView) app.find("mins")).setCurrentItem(0);
        app.click("set_btn");
        // 00:00 is already past, so the time is refused with a toast.
        assertTrue(toasts().contains("请设置当前时间之后!"));
        app.drag("main_frame", 100, 20, 100, 400);
        // After a reload, the refused time leaves text_alert empty.
        assertEquals("", app.text("text_alert"));
        app.click("img_alert");
        // nothing_btn cancels the dialog, and after the next reload no time is shown either.
        app.click("nothing_btn");
        app.drag("main_frame", 100, 20, 100, 400);
        assertEquals("", app.text("text_alert"));
    }

    @Test
    public void withoutAShiftTheHomeSaysSoAndTheSwapIsRefused() {
        department();
        webLogIn(NURSE, PASSWORD);
        assertEquals("未排班", app.text("homemenu_shift"));
        assertEquals("未排班", app.text("text_tomorrowclass"));
        app.click("img_schedule_class");
        // Without a shift tomorrow, the swap button is refused with a toast.
        assertTrue(toasts().contains("明天未排班，不能申请调班!"));
    }
}
