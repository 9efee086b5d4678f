/*
 * Tests the form in which a nurse asks to swap today's shift. seed builds a department with a day
 * and a night class, puts the first nurse on the day class and optionally the colleague on the
 * night class, logs the first nurse in and opens the schedule tab. The tests read the form's
 * spinners and check the message the server holds for whoever receives the request: the colleague,
 * or the head nurse when nobody works the wanted class.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;

import android.widget.AdapterView;
import android.widget.EditText;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** A nurse asks to swap today's shift, with a colleague or, when nobody works the shift she wants, the head nurse. */
public class ClassMoveShiftTest extends AppTest {

    /**
     * Today as a yyyyMMdd int, the form scheduleEntry takes for a day.
     */
    private final int TODAY = Integer.parseInt(LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE));

    private String head;
    private String wang;
    private String li;
    private int night;

    /** Wang works the day shift today; Li the night shift, if she works. */
    private void seed(boolean liWorks) {
        head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        wang = backend.nurse(head, "13800000002", "secret2", "王护士");
        li = backend.nurse(head, "13800000003", "secret3", "李护士");
        int day = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        night = backend.shiftClass(head, "夜班", "夜", "16:00", "24:00", 8);
        backend.scheduleEntry(head, "13800000002", day, TODAY);
        if (liWorks) {
            backend.scheduleEntry(head, "13800000003", night, TODAY);
        }
        logIn("13800000002", "secret2");
        app.click("tab1");
    }

    /**
     * Text of a spinner's selected item; String.valueOf gives "null" when nothing is selected.
     */
    private String picked(String spinner) {
        return String.valueOf(((AdapterView<?>) app.find(spinner)).getSelectedItem());
    }

    /**
     * The first message's content field is a JSON string, so it is parsed again.
     */
    private JSONObject content(JSONArray messages) throws Exception {
        return new JSONObject(messages.getJSONObject(0).getString("content"));
    }

    @Test
    public void aSwapRequestGoesToTheColleague() throws Exception {
        seed(true);
        // Here the form is opened from the day's action on the schedule tab; the next test reaches
        // it through the second tab's button.
        app.click("申请调班");
        // The form preselects the night class, the only other class, and the colleague who works
        // it.
        assertEquals("夜班", picked("et_moveclassshift"));
        assertEquals("李护士", picked("et_moveshiftperson"));
        app.type("et_reason", "家里有事");
        app.click("btn_apply");
        assertEquals("提交成功,请等待审核!", app.latestToast());
        JSONObject sent = content(backend.array("q/message/my", li));
        assertEquals(night, sent.getInt("applyClassId"));
        assertEquals("家里有事", sent.getString("applyReason"));
        // msgType 2001 marks the swap request in the sender's sent list.
        assertEquals(2001, backend.array("q/message/mysend", wang).getJSONObject(0).getInt("msgType"));
    }

    @Test
    public void withoutAColleagueTheRequestGoesToTheHeadNurse() throws Exception {
        seed(false);
        app.click("tab2");
        app.click("btn_01");
        // With nobody on the night class, the person spinner shows a placeholder and the request
        // goes to the head nurse.
        assertEquals("该班次无调班对象", picked("et_moveshiftperson"));
        app.type("et_reason", "家里有事");
        app.click("btn_apply");
        JSONObject sent = content(backend.array("q/message/my", head));
        // The reason is prefixed, so the head nurse can see that there was no colleague to swap
        // with.
        assertEquals("(无调班对象调班)家里有事", sent.getString("applyReason"));
        assertEquals(night, sent.getInt("applyClassId"));
    }

    @Test
    public void aRequestWithoutAReasonIsNotSent() throws Exception {
        seed(true);
        app.click("申请调班");
        app.click("btn_apply");
        // The missing reason is flagged on its field, and nothing appears in the sender's sent
        // list.
        assertEquals("请输入调班原因", String.valueOf(((EditText) app.find("et_reason")).getError()));
        assertEquals(0, backend.array("q/message/mysend", wang).length());
    }
}
