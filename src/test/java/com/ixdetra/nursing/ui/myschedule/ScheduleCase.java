package com.ixdetra.nursing.ui.myschedule;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.ixdetra.nursing.AppTest;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A department for the schedule tab's tests, and the taps on its calendar. */
abstract class ScheduleCase extends AppTest {

    String head;
    int dep, day, night, me, meUser, zhao;
    final LocalDate today = LocalDate.now();

    /** A head nurse's department with nurses 王 (who logs in) and 赵, and the classes 白班 and 夜班. */
    void department() throws JSONException {
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        backend.nurse(head, "13800000003", "secret3", "赵护士");
        dep = backend.departmentId(head);
        day = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        night = backend.shiftClass(head, "夜班", "夜", "16:00", "24:00", 8);
        JSONArray employes = backend.array("q/department/employes", head, "departmentId", "" + dep);
        me = employes.getJSONObject(1).getInt("id");
        meUser = employes.getJSONObject(1).getInt("userId");
        zhao = employes.getJSONObject(2).getInt("id");
    }

    /** The head nurse puts an employee on a class on a day. */
    void schedule(int employe, int classId, LocalDate date) throws JSONException {
        backend.call("POST", "class/detail/create", new JSONObject().put("departmentId", dep).put("employeId", employe)
                .put("classId", classId).put("classDate", Integer.parseInt(date.toString("yyyyMMdd"))).toString(), "accessToken", head);
    }

    /** Taps a day of the shown month in the month calendar. */
    void pick(LocalDate date) {
        View month = app.find("month_calendar");
        int cell = date.withDayOfMonth(1).getDayOfWeek() % 7 + date.getDayOfMonth() - 1;
        float x = (cell % 7 + 0.5f) * month.getWidth() / 7f, y = (cell / 7 + 0.5f) * month.getHeight() / 6f;
        app.touch(month, x, y, x, y);
    }

    /** The texts a view draws. */
    static List<String> drawn(View v) {
        List<String> texts = new ArrayList<>();
        v.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }
}
