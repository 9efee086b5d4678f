package com.ixdetra.nursing.ui.myschedule;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetra.nursing.AppTest;

import org.joda.time.LocalDate;
import org.junit.After;
import org.json.JSONArray;

import java.time.Duration;

/**
 * The head nurse 李护士长 of 内科 with the nurses 王护士 and 张护士 and the classes 白班 (白) and 夜班 (夜), for the jobs
 * of the weekly schedule; and the cells of its week table (rows: the staff, then "+"; columns: Monday to Sunday).
 */
public abstract class ScheduleSetup extends AppTest {

    protected String head;
    protected int day;

    protected void seed() {
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        backend.nurse(head, "13800000003", "secret3", "张护士");
        day = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        backend.shiftClass(head, "夜班", "夜", "16:00", "24:00", 8);
    }

    /** Logs the head nurse in and opens the schedule through the main screen's "+". */
    protected void openSchedule() {
        logIn("13800000001", "secret1");
        app.click("tab2");
        app.click("btn_01");
    }

    /** yyyyMMdd of this week's day (0 = Monday), as the table counts it. */
    protected static int date(int column) {
        return Integer.parseInt(LocalDate.now().withDayOfWeek(1).plusDays(column).toString("yyyyMMdd"));
    }

    /** The week's order as the rest hours are kept: the year of its Monday and its week number. */
    protected static String weekOrder() {
        LocalDate monday = LocalDate.now().withDayOfWeek(1);
        return monday.getYear() + String.format("%02d", monday.getWeekOfWeekyear());
    }

    protected static int rows(ViewGroup table) {
        return table.getChildCount() / 8 - 1;
    }

    /** The text view of a day cell; the table adds the body cells first, row by row. */
    protected TextView cell(int row, int column) {
        ViewGroup table = (ViewGroup) app.find("table");
        return (TextView) ((ViewGroup) table.getChildAt(row * 7 + column)).getChildAt(0);
    }

    /** The name cell of a row, which follows the body cells. */
    protected TextView nameCell(int row) {
        ViewGroup table = (ViewGroup) app.find("table");
        return (TextView) ((ViewGroup) table.getChildAt(rows(table) * 7 + row)).getChildAt(0);
    }

    /** The app's SuperToasts wait in a queue that outlives the test: all of them show and go before the next test. */
    @After
    public void letToastsGo() {
        app.waitFor(Duration.ofSeconds(30));
    }

    /** Lets the queued toasts show one after another (each shows for 2 s), looking at each. */
    protected void showToasts() {
        for (int i = 0; i < 24; i++) {
            app.waitFor(Duration.ofMillis(250));
        }
    }

    protected void tap(View v) {
        v.performClick();
        app.settle();
    }

    protected void longPress(View v) {
        v.performLongClick();
        app.settle();
    }

    /** The department's schedule entries on the server this week and the next. */
    protected JSONArray entries() {
        return backend.array("q/class/detail/department", head, "departmentId", "" + backend.departmentId(head),
                "startDate", "" + date(0), "endDate", "" + date(13));
    }
}
