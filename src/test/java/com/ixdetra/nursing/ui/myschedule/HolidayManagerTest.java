/*
 * Tests the rest-hours screen for a head nurse's department and the weekly-hours form it opens.
 * openHolidays seeds one nurse and starts the screen. setRest enters hours through the row's
 * dialog, shown reads the hours on a row, and stored reads the server's records for a week keyed
 * by year and week number. Setting hours twice in one week updates one record instead of adding
 * another, and each week keeps its own.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.ui.me.TA_HolidaySet;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

import java.time.Duration;

/** A nurse's rest hours carried over, per week, and the department's planned hours a week. */
public class HolidayManagerTest extends AppTest {

    private String head;

    private void openHolidays() {
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        logIn("13800000001", "secret1");
        app.start(TA_HolidayManager.class.getName());
    }

    /** The rest records the server holds for the week of that day. */
    private JSONArray stored(LocalDate day) {
        // The key is the year followed by the two-digit week of the weekyear, so week 5 becomes
        // the year then 05.
        return backend.array("q/restholiday/weekorder", head, "departmentId", "" + backend.departmentId(head),
                "weekOrder", day.getYear() + String.format("%02d", day.getWeekOfWeekyear()));
    }

    /** Taps the nurse's row and confirms the hours in the dialog. */
    private void setRest(String name, String hours) {
        app.click(name);
        ((EditText) ((ViewGroup) app.find("custom")).getChildAt(0)).setText(hours);
        app.click("确认");
        // Waits three seconds for the server call, so the toast and the row are up to date when
        // read.
        app.waitFor(Duration.ofSeconds(3));
    }

    /** The hours the row of that nurse shows. */
    private String shown(String name) {
        // Looks up the hours view in the same parent as the name, which is that nurse's row.
        return ((android.widget.TextView) ((ViewGroup) app.find(name).getParent()).findViewById(com.ixdetra.nursing.R.id.tv_manhours))
                .getText().toString();
    }

    @Test
    public void aHeadNurseSetsANursesRestAndTheWeeklyHours() throws JSONException {
        openHolidays();
        // A nurse with no record shows 0.
        assertEquals("0", shown("王护士"));
        setRest("王护士", "6.5");
        assertEquals("设置成功", app.latestToast());
        assertEquals("6.5", shown("王护士"));
        assertEquals(6.5, stored(LocalDate.now()).getJSONObject(0).getDouble("preRestManHour"), 0);

        // A second value in the same week replaces the first: still one record, now 4.
        setRest("王护士", "4");
        assertEquals("4", shown("王护士"));
        JSONArray rests = stored(LocalDate.now());
        assertEquals(1, rests.length());
        assertEquals(4, rests.getJSONObject(0).getDouble("preRestManHour"), 0);

        app.click("设置周工时");
        assertEquals(TA_HolidaySet.class, app.activity().getClass());
        app.type("et_hour", "40");
        app.click("保存");
        app.waitFor(Duration.ofSeconds(3));
        assertEquals("保存成功!", app.latestToast());
        // The weekly hours are stored on the department as weekManHour.
        assertEquals(40, backend.array("q/department/my", head).getJSONObject(0).getDouble("weekManHour"), 0);
    }

    @Test
    public void eachWeekKeepsItsOwnRest() throws JSONException {
        openHolidays();
        setRest("王护士", "6.5");
        // Monday of next week; the week picker lists weeks as yyyy.MM.dd-MM.dd from Monday to
        // Sunday.
        LocalDate nextMonday = LocalDate.now().withDayOfWeek(1).plusWeeks(1);
        app.click("currentWeekInfo");
        app.click(nextMonday.toString("yyyy.MM.dd") + "-" + nextMonday.plusDays(6).toString("MM.dd"));
        // A week with no record shows 0 again, even though this week holds 6.5.
        assertEquals("0", shown("王护士"));
        setRest("王护士", "2");
        // Each week's record is read by its own key, and this week's 6.5 is left untouched.
        assertEquals(2, stored(nextMonday).getJSONObject(0).getDouble("preRestManHour"), 0);
        assertEquals(6.5, stored(LocalDate.now()).getJSONObject(0).getDouble("preRestManHour"), 0);
    }

    @Test
    public void hoursThatAreNoNumberAreRefused() throws JSONException {
        openHolidays();
        // A lone dot is not a number, so a toast is shown and no record is stored.
        setRest("王护士", ".");
        assertEquals("请输入数字", app.latestToast());
        assertEquals(0, stored(LocalDate.now()).length());
        app.click("设置周工时");
        app.click("保存");
        assertEquals("请输入周工时", app.latestToast());
        // Saving with empty weekly hours leaves weekManHour absent on the department.
        assertFalse(backend.array("q/department/my", head).getJSONObject(0).has("weekManHour"));
    }
}
