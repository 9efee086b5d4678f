package com.ixdetra.nursing.ui.login;

import android.view.View;
import android.widget.GridView;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.expview.calendarview.CalendarAdapter;



import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.List;

/** Base of the older screens' tests: a department (head nurse 李护士长, nurse 王护士, two classes) and the web login. */
public abstract class OldScreensTest extends AppTest {

    protected static final String HEAD = "13900000001", NURSE = "13800000002", PASSWORD = "secret1";
    /** "today" as the clinic has it (GMT+8), taken when each test runs */
    protected final LocalDate TODAY = LocalDate.now(ZoneOffset.ofHours(8));
    /** "today" as the device has it (the calendars) */
    protected final LocalDate DEVICE_TODAY = LocalDate.now();
    protected String head;
    protected int dayClass, nightClass;

    protected void department() {
        head = backend.headNurse(HEAD, PASSWORD, "李护士长", "内科");
        backend.nurse(head, NURSE, PASSWORD, "王护士");
        dayClass = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        nightClass = backend.shiftClass(head, "晚班", "晚", "16:00", "24:00", 8);
    }

    /** Starts the older screens' entry as the host would and logs in on its web page. */
    protected void webLogIn(String name, String password) {
        app.start("com.ixdetra.nursing.ui.login.AuthorizePage");
        app.submitWebForm("name", name, "password", password);
    }

    /** Taps that day of the month shown in the older month view's grid. */
    protected void tapMonthDay(int dayOfMonth) {
        GridView grid = (GridView) app.find("GridView");
        int p = ((CalendarAdapter) grid.getAdapter()).getStartPositon() + dayOfMonth - 1;
        View cell = grid.getChildAt(p - grid.getFirstVisiblePosition());
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        app.touch(grid, x, y, x, y);
    }

    /** The toasts shown so far, once the queued ones (the app's toasts come one after another) have had their turn. */
    protected List<String> toasts() {
        for (int i = 0; i < 12; i++) {
            app.waitFor(Duration.ofMillis(500));
        }
        return app.toasts();
    }

    /** Puts the colleague with that telephone on the class that day, as the head nurse's schedule does. */
    protected void schedule(String telephone, int classId, LocalDate date) {
        try {
            JSONArray staff = backend.array("q/department/employes", head, "departmentId", String.valueOf(backend.departmentId(head)));
            for (int i = 0; i < staff.length(); i++) {
                JSONObject e = staff.getJSONObject(i);
                if (telephone.equals(e.optString("telephone"))) {
                    backend.call("POST", "class/detail/create", new JSONObject().put("departmentId", e.getInt("departmentId"))
                            .put("employeId", e.getInt("id")).put("classId", classId)
                            .put("classDate", Integer.parseInt(date.toString().replace("-", ""))).put("manHour", 8).toString(),
                            "accessToken", head);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
