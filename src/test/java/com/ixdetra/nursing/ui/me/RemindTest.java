/*
 * Sets per-class alarms on the reminder screen and checks what they leave behind: the cached
 * switch state and time, the alarm scheduled with AlarmManager, and the dialog, toast and
 * vibration when a fired alarm belongs to a class worked today. nurseWithTodaysClass seeds two
 * classes and one schedule entry, for the day class on today's date, then opens the screen.
 * setAlarm picks a class row and turns the hour and minute wheels, and alarms reads the scheduled
 * alarms from Robolectric's shadow. An alarm is fired by sending its PendingIntent and then
 * settling the app.
 */
package com.ixdetra.nursing.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Vibrator;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.expview.widget.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** A daily alarm per class, from the "me" tab; it rings only on a day the user has that class. */
public class RemindTest extends AppTest {

    /**
     * Server ids of the two classes, used to pick rows and to build the cache key of an alarm
     * time.
     */
    private int dayClass;
    private int nightClass;

    /** A nurse who works the day class (白班) today, as her schedule tab showed her; the night class (夜班) is not hers today. */
    private void nurseWithTodaysClass() throws Exception {
        String head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        dayClass = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        nightClass = backend.shiftClass(head, "夜班", "夜", "00:00", "08:00", 8);
        int department = backend.departmentId(head);
        // Takes the employee at index 1 of the department list for the schedule entry; the setup
        // relies on the nurse being listed second, after the head nurse.
        int employe = backend.array("q/department/employes", head, "departmentId", "" + department).getJSONObject(1).getInt("id");
        // classDate is today formatted as yyyyMMdd and parsed to an int, the form the server's
        // schedule entries use.
        backend.call("POST", "class/detail/create", new JSONObject().put("departmentId", department).put("employeId", employe)
                .put("classId", dayClass).put("classDate", Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date())))
                .put("manHour", 8).toString(), "accessToken", head);
        logIn("13800000002", "secret2");
        app.click("tab1");
        app.click("tab4");
        app.click("rl_me_remind");
    }

    private void setAlarm(String className, int hour, int minute) {
        // Tapping the row opens the time picker; the wheels are set by item index, so hour 7 and
        // minute 30 give the time 07:30, and set_btn then saves it.
        app.click(className);
        ((WheelView) app.find("hour")).setCurrentItem(hour);
        ((WheelView) app.find("mins")).setCurrentItem(minute);
        app.click("set_btn");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.app.getSystemService(Context.ALARM_SERVICE));
    }


    @Test
    public void theAlarmOfTodaysClassRingsAtItsTime() throws Exception {
        nurseWithTodaysClass();
        app.click("switchButton");
        setAlarm("白班", 7, 30);
        assertEquals("07:30", app.text("tv_alerttime"));
        AppContext context = (AppContext) app.app;
        // The switch state is cached under a fixed key, and the time under the class id followed
        // by the user id, e.g. class 3 and user 2 give the key "32".
        assertEquals(Boolean.TRUE, context.mCache.getAsObject("alertischecked"));
        assertEquals("07:30", context.mCache.getAsString(dayClass + "" + context.getUserBean().getId()));

        ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        // The alarm is set at the chosen hour and minute and repeats daily.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);

        // Fires the alarm by sending its PendingIntent directly; settle then runs whatever the
        // intent triggers.
        alarm.operation.send();
        app.settle();
        assertEquals("白班 07:30 时间到了", app.text("tv_msg"));
        assertTrue(app.toasts().contains("闹钟时间到"));
        assertTrue(shadowOf((Vibrator) app.app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        app.click("test_sure");
        assertNull(app.find("tv_msg"));
    }

    @Test
    public void anAlarmOfAClassNotWorkedTodayStaysSilent() throws Exception {
        nurseWithTodaysClass();
        app.click("switchButton");
        setAlarm("夜班", 6, 0);
        // The night class has no entry today, so firing its alarm must show no dialog.
        alarms().getNextScheduledAlarm().operation.send();
        app.settle();
        assertNull(app.find("tv_msg"));
    }

    @Test
    public void rowsTakeNoTapWhileTheSwitchIsOff() throws Exception {
        nurseWithTodaysClass();
        // With the switch off, a tap on a row opens no picker and schedules nothing.
        app.click("白班");
        assertNull(app.find("set_btn"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void notRemindingCancelsTheAlarm() throws Exception {
        nurseWithTodaysClass();
        app.click("settings");
        setAlarm("白班", 7, 30);
        app.click("白班");
        // Choosing no reminder resets the row label, cancels the scheduled alarm and removes the
        // cached time for that class and user.
        app.click("nothing_btn");
        assertEquals("设置", app.text("tv_alerttime"));
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        AppContext context = (AppContext) app.app;
        assertNull(context.mCache.getAsString(dayClass + "" + context.getUserBean().getId()));
    }
}
