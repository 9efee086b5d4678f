/*
 * Tests the notice form that a head nurse reaches from the second tab: a successful send, the
 * order in which the form reports missing input, choosing a receiver whose name is empty, and a
 * receiver seeing the notice on the schedule tab. Each test seeds the server through backend and
 * keeps the access tokens that seeding returns in the fields. It then drives the UI with app and
 * checks the server's message lists, not only the screen.
 */
package com.ixdetra.nursing.ui.mymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The head nurse publishes a notice to the colleagues she picks; they see it in notices and on the schedule tab. */
public class NoticeSendTest extends AppTest {

    /**
     * Access tokens of the seeded users, as backend returns them; they are passed back to backend
     * to read each user's messages.
     */
    private String head;
    private String wang;
    private String li;

    /**
     * Seeds a head nurse with two nurses in her department, logs the head nurse in and opens the
     * notice form through the second tab's second button. Tests that need a different seed repeat
     * these steps inline.
     */
    private void openNotice() {
        head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        wang = backend.nurse(head, "13800000002", "secret2", "王护士");
        li = backend.nurse(head, "13800000003", "secret3", "李护士");
        logIn("13800000001", "secret1");
        app.click("tab2");
        app.click("btn_02");
    }

    /**
     * String.valueOf turns a field with no error into the text "null", so a missing error makes
     * the comparison fail instead of throwing.
     */
    private String error(String id) {
        return String.valueOf(((EditText) app.find(id)).getError());
    }

    @Test
    public void theHeadNursePublishesANoticeToAColleague() throws Exception {
        openNotice();
        app.type("tv_smalltitle", "明天开会");
        app.type("tv_content", "下午三点在示教室");
        app.click("tv_icon");
        // Only one of the two nurses is ticked, which is why the other nurse's list is expected to
        // stay empty.
        app.click("王护士");
        // The first save closes the picker and fills the form with the chosen name; the second
        // save sends the notice.
        app.click("action_save");
        assertEquals("王护士", app.text("tv_emname"));
        app.click("action_save");
        assertEquals("发送成功!", app.latestToast());
        JSONArray received = backend.array("q/message/my", wang);
        // msgType 4000 marks a notice; its content is itself a JSON string, so it is parsed a
        // second time to reach the title.
        assertEquals(4000, received.getJSONObject(0).getInt("msgType"));
        assertEquals("明天开会", new JSONObject(received.getJSONObject(0).getString("content")).getString("title"));
        // The sender's own list also holds one entry, while the nurse who was not ticked receives
        // nothing.
        assertEquals(1, backend.array("q/message/my", head).length());
        assertEquals(0, backend.array("q/message/my", li).length());
    }

    @Test
    public void aNoticeNeedsATitleAContentAndReceivers() {
        openNotice();
        // Each save reports only the first missing item, in the order title, content, receivers;
        // the receivers error is put on the content field.
        app.click("action_save");
        assertEquals("请录入标题", error("tv_smalltitle"));
        app.type("tv_smalltitle", "明天开会");
        app.click("action_save");
        assertEquals("请输入通知内容", error("tv_content"));
        app.type("tv_content", "下午三点在示教室");
        app.click("action_save");
        assertEquals("请选择发送的人员", error("tv_content"));
        app.click("tv_icon");
        app.click("action_save");
        // Saving the picker with nobody ticked shows a message instead of returning to the form,
        // and the sent list stays empty.
        assertNotNull(app.find("没有选中任何记录"));
        assertEquals(0, backend.array("q/message/mysend", head).length());
    }

    @Test
    public void aColleagueWithAnEmptyNameCanBeChosen() throws Exception {
        head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        // The employee is created on the server with an empty realName, so the picker shows a row
        // that has no text to click by.
        backend.call("POST", "group/employe/add", new JSONObject().put("departmentId", backend.departmentId(head)).put("realName", "")
                .put("telephone", "13800000004").toString(), "accessToken", head);
        logIn("13800000001", "secret1");
        app.click("tab2");
        app.click("btn_02");
        app.click("tv_icon");
        // lly_all ticks every row, which is the only way to choose the nameless one.
        app.click("lly_all");
        app.click("action_save");
        assertEquals(TA_NoticeSend.class, app.activity().getClass());
        // The form stays open and shows the empty name instead of failing.
        assertEquals("", app.text("tv_emname"));
    }

    @Test
    public void theReceiverSeesTheNoticeOnItsDayInTheScheduleTab() throws Exception {
        head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        wang = backend.nurse(head, "13800000002", "secret2", "王护士");
        // The receiver's numeric user id comes from an API login; message/send addresses receivers
        // by that id, not by token.
        int wangId = backend.object("POST", "power/user/login", null, "name", "13800000002", "password", "secret2").getJSONObject("user").getInt("id");
        // The notice is sent through the API, not the form; its inner content is a JSON string
        // with its own title, content and sendTime.
        backend.call("POST", "message/send", new JSONObject().put("msgType", 4000).put("content", new JSONObject().put("title", "明天开会")
                .put("content", "下午三点在示教室").put("sendTime", "2024-05-01 08:00:00").toString())
                .put("toUserIds", new JSONArray().put(wangId)).toString(), "accessToken", head);
        logIn("13800000002", "secret2");
        app.click("tab1");
        // The schedule tab shows the notice's content, not its title.
        assertEquals("下午三点在示教室", app.text("tv_notice_content"));
    }
}
