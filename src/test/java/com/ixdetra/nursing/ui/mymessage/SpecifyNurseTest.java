/*
 * Tests the screen on which a head nurse approves a shift-change request and may name the nurse
 * who takes the other shift. The @Before method seeds two nurses on two classes for tomorrow,
 * files the request through the API, logs the app in as the head nurse and starts the screen
 * directly with an Intent. The helper on reads back through the API who works each shift that day,
 * and the tests compare those names after approving.
 */
package com.ixdetra.nursing.ui.mymessage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.ixdetra.nursing.AppTest;

import java.time.LocalDate;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;

/** The head nurse agrees to a swap and names the nurse who swaps (the screen the host starts for change 1). */
public class SpecifyNurseTest extends AppTest {

    private String head;
    private int day;
    private int night;
    /**
     * Tomorrow's ISO date; the schedule, the request and every read use this one value, so all of
     * them refer to the same day.
     */
    private final String date = LocalDate.now().plusDays(1).toString();

    /** 王 (user 2) on the day shift asks for the night shift that 张 (user 3) has */
    @Before
    public void swapAsked() {
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        String wang = backend.nurse(head, "13800000002", "secret2", "王护士");
        backend.nurse(head, "13800000003", "secret3", "张护士");
        day = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        night = backend.shiftClass(head, "晚班", "晚", "16:00", "24:00", 8);
        // Saves that day's schedule as a JSON array of user and shift pairs, with the ids written
        // as strings inside the JSON.
        backend.call("POST", "nursingCycleSchedule/saveAllnursingSchedule", "[{\"nurseUserId\":\"2\",\"nursingShiftsId\":\"" + day
                + "\"},{\"nurseUserId\":\"3\",\"nursingShiftsId\":\"" + night + "\"}]", "access_token", head, "shiftsTime", date);
        // The request is filed with the asking nurse's token and asks for the night class on the
        // same date.
        backend.call("POST", "nursingCycleSchedule/applyScheduleChange", "{\"changeDate\":\"" + date + "\",\"userId\":\"2\",\"goalShift\":\""
                + night + "\",\"reason\":\"有事\"}", "access_token", wang);
        // The app must be logged in as the head nurse before the screen is started.
        app.oldLogIn(backend, head);
        app.start(new Intent().setClassName(app.app, NA_SpecifyNurseListActivity.class.getName()).putExtra("nursingShiftId", "1"));
    }


    /** the names on a shift that day */
    private String on(int shift) throws JSONException {
        // Each element of data is one shift of that day, with its nurses in nsModelList.
        JSONArray shifts = backend.object("GET", "nursingCycleSchedule/getNursingCycleScheduleByDate", null, "access_token", head,
                "date", date).getJSONArray("data");
        StringBuilder names = new StringBuilder();
        // Names on every entry for the shift are joined with no separator, so two nurses read as
        // one string of both names and an empty string means nobody works it.
        for (int i = 0; i < shifts.length(); i++) {
            if (shifts.getJSONObject(i).getInt("nursingShiftsId") == shift) {
                JSONArray ns = shifts.getJSONObject(i).getJSONArray("nsModelList");
                for (int k = 0; k < ns.length(); k++) {
                    names.append(ns.getJSONObject(k).getString("nurseName"));
                }
            }
        }
        return names.toString();
    }

    @Test
    public void agreeingWithANamedNurseSwapsTheirShifts() throws Exception {
        // The screen's date text begins with the yyyy-MM-dd of the requested day.
        assertEquals(date, app.text("date").substring(0, 10));
        app.click("张护士");
        app.click("action_save");
        assertEquals("已同意", app.latestToast());
        // A null activity means the screen finished after approving.
        assertEquals(null, app.activity());
        // After the night-shift nurse is named, the two swap: she moves to the day class and the
        // asker moves to the night class.
        assertEquals("张护士", on(day));
        assertEquals("王护士", on(night));
    }

    @Test
    public void savingWithNobodyChosenIsRefusedAndNoNurseChangesOnlyTheAsker() throws Exception {
        app.click("action_save");
        // Saving with nobody chosen shows a dialog message; back closes only the dialog, so the
        // screen stays open for the next click.
        assertEquals("没有选中任何记录", app.text("message"));
        app.back();
        // With no specific nurse the request is still approved, but only the asker moves, which
        // empties the day class and puts both nurses on the night class.
        app.click("nurse_nospecify");
        app.click("action_save");
        assertEquals("已同意", app.latestToast());
        assertEquals("", on(day));
        assertEquals("王护士张护士", on(night));
    }
}
