/*
 * Tests join requests as the head nurse sees them. liAsksToJoin builds a request as the join
 * screen would: a type 3000 message to the department's leader and, when asked, an application
 * record. It then logs in as the head nurse and opens the request. Each test approves or refuses
 * it and checks the button label, the applicant's departments, her latest notice and her message's
 * status. head and applicant hold the two tokens that the later queries use.
 */
package com.ixdetra.nursing.ui.mymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The head nurse approves or refuses a request to join her department. */
public class JoinMessagesTest extends AppTest {

    private String head;
    private String applicant;

    /** Li asks to join the head nurse's department as the join screen does: a message, then (if applied) her application. */
    private void liAsksToJoin(boolean applied) throws Exception {
        head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        int uid = backend.register("13800000002", "secret2", "李护士");
        applicant = backend.login("13800000002", "secret2");
        // The message is addressed to the leader id taken from the head nurse's own department
        // record.
        int leader = backend.array("q/department/my", head).getJSONObject(0).getInt("leaderId");
        backend.call("POST", "message/send", new JSONObject().put("msgType", "3000").put("content", new JSONObject()
                .put("content", "李护士").put("sendTime", "2024-05-01 08:00:00").toString())
                .put("toUserIds", new JSONArray().put(leader)).toString(), "accessToken", applicant);
        // Without an application the server has no employee to admit, which the last test relies
        // on.
        if (applied) {
            backend.call("POST", "group/employe/apply", new JSONObject().put("departmentId", backend.departmentId(head))
                    .put("userId", uid).put("realName", "李护士").put("telephone", "13800000002").toString(), "accessToken", applicant);
        }
        logIn("13800000001", "secret1");
        assertEquals("李护士 申请加入科室", app.text("tv_rukecontent"));
        app.click("lly_ruke_message");
        assertEquals("李护士 申请加入科室", app.text("tv_name"));
    }

    /**
     * Reads the newest message sent to the applicant and unwraps the JSON string in its content.
     */
    private String notice() throws Exception {
        return new JSONObject(backend.array("q/message/my", applicant).getJSONObject(0).getString("content")).getString("content");
    }

    @Test
    public void approvingARequestLetsTheApplicantIn() throws Exception {
        liAsksToJoin(true);
        app.click("同意");
        assertEquals("已同意", app.text("btn_agree"));
        assertEquals("心内科", backend.array("q/department/my", applicant).getJSONObject(0).getString("name"));
        assertEquals("您的入科审批已同意", notice());
        assertEquals(1, backend.array("q/message/mysend", applicant).getJSONObject(0).getInt("status"));
    }

    @Test
    public void theNurseLetInIsAmongTheNoticesRecipients() throws Exception {
        liAsksToJoin(true);
        app.click("同意");
        // Backs out twice to the main tabs, then follows the messages tab to a notice's receiver
        // picker, where the admitted nurse must now appear.
        app.back();
        app.back();
        app.click("tab2");
        app.click("btn_02");
        app.click("tv_icon");
        assertNotNull(app.find("李护士"));
    }

    @Test
    public void refusingARequestKeepsTheApplicantOut() throws Exception {
        liAsksToJoin(true);
        app.click("拒绝");
        assertEquals("已拒绝", app.text("btn_agree"));
        assertEquals(0, backend.array("q/department/my", applicant).length());
        // A refusal also leaves nothing in the applicant's waiting list.
        assertEquals(0, backend.array("q/department/addwait", applicant).length());
        assertEquals("您的入科审批被拒绝了", notice());
        assertEquals(-1, backend.array("q/message/mysend", applicant).getJSONObject(0).getInt("status"));
    }

    @Test
    public void approvingARequestWithoutItsApplicationFindsNoEmployee() throws Exception {
        liAsksToJoin(false);
        app.click("同意");
        // Approval without an application fails with a toast, the button keeps its approve label
        // and the message status stays 0.
        assertEquals("没有这个员工", app.latestToast());
        assertEquals("同意", app.text("btn_agree"));
        assertEquals(0, backend.array("q/message/mysend", applicant).getJSONObject(0).getInt("status"));
    }
}
