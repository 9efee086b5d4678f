package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Job 14: a nurse asks to swap today's shift. */
public class ClassMoveShiftTest extends AppTest {

    private static final int TODAY = Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));

    @Test
    public void aSwapRequestGoesToTheColleague() throws Exception {
        String head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        String li = backend.nurse(head, "13800000003", "secret3", "李护士");
        int day = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        int night = backend.shiftClass(head, "夜班", "夜", "16:00", "24:00", 8);
        backend.scheduleEntry(head, "13800000002", day, TODAY);
        backend.scheduleEntry(head, "13800000003", night, TODAY);

        logIn("13800000002", "secret2");
        app.click("tab1");
        System.out.print(app.dump());
        app.click("申请调班");
        System.out.print(app.dump());
        app.type("et_reason", "家里有事");
        app.click("btn_apply");
        System.out.print(app.dump());
        assertEquals("提交成功,请等待审核!", app.latestToast());
        JSONArray received = backend.array("q/message/my", li);
        assertEquals(1, received.length());
        JSONObject content = new JSONObject(received.getJSONObject(0).getString("content"));
        assertEquals(night, content.getInt("applyClassId"));
        assertEquals("家里有事", content.getString("applyReason"));
    }
}
