package com.ixdetra.nursing.ui.mymessage;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Job 8: the head nurse approves or refuses a request to join her department. */
public class JoinMessagesTest extends AppTest {

    private String head;
    private String applicant;

    /** A head nurse, and a registered nurse who asked to join her department as the app's join screen does. */
    private void seed() throws Exception {
        head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        int dep = backend.departmentId(head);
        int leader = backend.register("13800000002", "secret2", "李护士");
        leader = backend.array("q/department/employes", head, "departmentId", "" + dep).getJSONObject(0).getInt("userId");
        applicant = backend.login("13800000002", "secret2");
        int uid = backend.object("POST", "power/user/login", null, "name", "13800000002", "password", "secret2").getJSONObject("user").getInt("id");
        backend.call("POST", "message/send", new JSONObject().put("msgType", "3000").put("content",
                new JSONObject().put("content", "李护士").put("sendTime", "2024-05-01 08:00:00").toString())
                .put("toUserIds", new JSONArray().put(leader)).toString(), "accessToken", applicant);
        backend.call("POST", "group/employe/apply", new JSONObject().put("departmentId", dep).put("userId", uid)
                .put("realName", "李护士").put("telephone", "13800000002").toString(), "accessToken", applicant);
    }

    @Test
    public void approvingARequestLetsTheApplicantIn() throws Exception {
        seed();
        logIn("13800000001", "secret1");
        app.click("lly_ruke_message");
        System.out.print(app.dump());
        app.click("同意");
        System.out.print(app.dump());
        assertEquals("已同意", app.text("btn_agree"));
        assertEquals(1, backend.array("q/department/my", applicant).length());
    }
}
