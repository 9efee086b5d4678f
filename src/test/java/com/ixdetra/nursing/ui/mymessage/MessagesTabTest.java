/*
 * Checks the messages tab after messages are posted straight to the server with the head nurse's
 * token. seed creates the head nurse and one nurse and keeps both user ids. send wraps a title, a
 * text and a send time as a JSON string and addresses it to the given ids; in these tests type
 * 1000 shows in the system row and type 4000 in the notice row. The first test follows the rows to
 * the system message and to a notice's details with its receivers; the second lets the tab's
 * periodic fetch pick up a message posted after login.
 */
package com.ixdetra.nursing.ui.mymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** The messages tab, its rows and badges, the system messages, the notices and a notice's receivers. */
public class MessagesTabTest extends AppTest {

    private String head;
    /**
     * User ids from a login, used as message recipients rather than as tokens.
     */
    private int wang;
    private int zhang;

    private void seed() throws Exception {
        head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        zhang = user("13800000001", "secret1");
        wang = user("13800000002", "secret2");
    }

    private int user(String telephone, String password) throws Exception {
        return backend.object("POST", "power/user/login", null, "name", telephone, "password", password).getJSONObject("user").getInt("id");
    }

    /** What the head nurse's app sends: a notice body as text, to these users. */
    private void send(int type, String title, String text, int... to) throws Exception {
        // Copies the recipient varargs into the toUserIds array; no ids give an empty array.
        JSONArray ids = new JSONArray();
        for (int id : to) {
            ids.put(id);
        }
        backend.call("POST", "message/send", new JSONObject().put("msgType", type).put("content", new JSONObject()
                .put("title", title).put("content", text).put("sendTime", "2024-05-01 08:00:00").toString())
                .put("toUserIds", ids).toString(), "accessToken", head);
    }

    @Test
    public void theTabShowsTheLatestMessagesAndOpensTheNoticeWithItsReceivers() throws Exception {
        seed();
        send(1000, "入科审批通知", "您的入科审批已同意", wang);
        send(4000, "明天开会", "下午三点在示教室", wang, zhang);
        logIn("13800000002", "secret2");
        assertEquals("您的入科审批已同意", app.text("system_content"));
        assertEquals("明天开会", app.text("tv_notice_content"));
        assertEquals(View.VISIBLE, app.find("iv_new_notice").getVisibility());
        // No join request exists, so the join row is absent from the tab.
        assertNull(app.find("lly_ruke_message"));

        app.click("lly_system_message");
        assertEquals("您的入科审批已同意", app.text("tv_content"));
        app.back();
        app.click("lly_notice");
        app.click("foot");
        assertEquals(TA_NoticeDetails.class, app.activity().getClass());
        assertEquals("下午三点在示教室", app.text("tv_content"));
        // The notice's subtitle joins the hospital, the department and the send time.
        assertEquals("第一医院  心内科 2024-05-01 08:00:00", app.text("tv_smalltitle"));
        assertNotNull(app.find("王护士"));
        assertNotNull(app.find("张护士长"));
    }

    @Test
    public void theTabFetchesNewMessagesEveryMinute() throws Exception {
        seed();
        logIn("13800000002", "secret2");
        assertNull(app.find("iv_new_sys"));
        send(1000, "调班审批通知", "护士长同意了你的调班", wang);
        // Lets over a minute of scheduled time pass so the tab's next fetch runs; the system badge
        // then turns visible.
        app.waitFor(Duration.ofSeconds(61));
        assertEquals("护士长同意了你的调班", app.text("system_content"));
        assertEquals(View.VISIBLE, app.find("iv_new_sys").getVisibility());
    }
}
