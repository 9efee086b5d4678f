package com.ixdetra.nursing.ui.mymessage;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 18: the head nurse publishes a notice to the colleagues she picks. */
public class NoticeSendTest extends AppTest {

    @Test
    public void theHeadNursePublishesANoticeToAColleague() throws Exception {
        String head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        String wang = backend.nurse(head, "13800000002", "secret2", "王护士");
        backend.nurse(head, "13800000003", "secret3", "李护士");
        logIn("13800000001", "secret1");
        app.click("tab2");
        System.err.print(app.dump());
        app.click("btn_02");
        System.err.print(app.dump());
        app.type("tv_smalltitle", "明天开会");
        app.type("tv_content", "下午三点在示教室");
        app.click("tv_icon");
        System.err.print(app.dump());
        app.click("王护士");
        app.click("action_save");
        System.err.print(app.dump());
        app.click("action_save");
        System.err.print(app.dump());
        assertEquals("发送成功!", app.latestToast());
        JSONArray received = backend.array("q/message/my", wang);
        assertEquals(4000, received.getJSONObject(0).getInt("msgType"));
        assertEquals("明天开会", new JSONObject(received.getJSONObject(0).getString("content")).getString("title"));
    }
}
