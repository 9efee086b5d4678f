/*
 * Drives the approval flow for shift-swap messages of type 2001 through the approvals screen, then
 * checks the server's message status, each nurse's latest notice and the class of each schedule
 * entry today. seed makes a head nurse and two nurses and schedules the first on the day class and
 * the second on the night class for today. send posts a swap request as a JSON string inside the
 * message content, stamped with today's date, and user and employe look up ids by a fresh login or
 * by scanning the department's employees. openApprovals logs in and walks the tabs to the
 * approvals list, where a test then taps approve or refuse.
 */
package com.ixdetra.nursing.ui.mymessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Jobs 15 and 16: a swap request approved or refused by the colleague, then by the head nurse; the sender tracks it. */
public class ApproveMessageTest extends AppTest {

    private final LocalDate TODAY = LocalDate.now(); // taken when each test runs
    /**
     * TODAY in BASIC_ISO_DATE form parsed to an int, the same yyyyMMdd number that the schedule
     * entries and the detail query use.
     */
    private final int DATE = Integer.parseInt(TODAY.format(DateTimeFormatter.BASIC_ISO_DATE));

    /**
     * Access tokens returned when each user is created.
     */
    private String head;
    private String wang;
    private String li;
    /**
     * Server ids of the day and night classes.
     */
    private int day;
    private int night;

    /** Wang works the day shift today and Li the night shift. */
    private void seed() {
        head = backend.headNurse("13800000001", "secret1", "张护士长", "心内科");
        wang = backend.nurse(head, "13800000002", "secret2", "王护士");
        li = backend.nurse(head, "13800000003", "secret3", "李护士");
        day = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        night = backend.shiftClass(head, "夜班", "夜", "16:00", "24:00", 8);
        backend.scheduleEntry(head, "13800000002", day, DATE);
        backend.scheduleEntry(head, "13800000003", night, DATE);
    }

    /**
     * Returns the user id from a fresh login, which differs in kind from the employee id that
     * employe returns for the same telephone.
     */
    private int user(String telephone, String password) throws Exception {
        return backend.object("POST", "power/user/login", null, "name", telephone, "password", password).getJSONObject("user").getInt("id");
    }

    private int employe(String telephone) throws Exception {
        JSONArray all = backend.array("q/department/employes", head, "departmentId", "" + backend.departmentId(head));
        // Scans the list without an end condition; a telephone that is not listed ends in the
        // JSONException that getJSONObject throws past the array's end.
        for (int i = 0; ; i++) {
            if (telephone.equals(all.getJSONObject(i).getString("telephone"))) {
                return all.getJSONObject(i).getInt("id");
            }
        }
    }

    /** A swap request (type 2001) as the swap screen or the colleague's approval sends it. */
    private void send(String token, int to, JSONObject request) throws Exception {
        // The request object gets applyDate in ISO form and is then nested as a string inside the
        // message body, so a receiver has to parse the content twice.
        backend.call("POST", "message/send", new JSONObject().put("msgType", 2001).put("content", request.put("applyDate", TODAY.toString()).toString())
                .put("toUserIds", new JSONArray().put(to)).toString(), "accessToken", token);
    }

    /** Wang asks Li for her night shift. */
    private void wangAsksLi() throws Exception {
        send(wang, user("13800000003", "secret3"), new JSONObject().put("applyReason", "家里有事").put("applyClassId", night)
                .put("applyEmployeId", employe("13800000003")).put("userId", user("13800000003", "secret3")));
    }

    /** Logs in, opens the schedule tab (which loads the department's schedule), then the approvals. */
    private void openApprovals(String telephone, String password) {
        logIn(telephone, password);
        app.click("tab1");
        app.click("tab0");
        app.click("lly_approv_message");
    }

    private String lastNotice(String token) throws Exception {
        // Reads the newest message addressed to the token's user and unwraps its content string
        // down to the inner text.
        return new JSONObject(backend.array("q/message/my", token).getJSONObject(0).getString("content")).getString("content");
    }

    /** The class ids of Wang's and Li's entries today on the server. */
    private String shifts() throws Exception {
        JSONArray details = backend.array("q/class/detail/department", head, "departmentId", "" + backend.departmentId(head),
                "startDate", "" + DATE, "endDate", "" + DATE);
        // Index 0 is read as the first nurse's entry and index 1 as the colleague's, in the order
        // seed created them, so an untouched schedule reads as day then night.
        return details.getJSONObject(0).getInt("classId") + "," + details.getJSONObject(1).getInt("classId");
    }

    @Test
    public void theColleaguesApprovalGoesOnToTheHeadNurse() throws Exception {
        seed();
        wangAsksLi();
        openApprovals("13800000003", "secret3");
        assertEquals("王护士的调班申请", app.text("tv_name"));
        // The colleague's approval sets the original message's status to 1 and forwards a new
        // request to the head nurse, with the sender's user id as fromUserId and the day class,
        // which the colleague would take over, as applyClassId.
        app.click("同意");
        assertEquals("已同意", app.text("tv_state"));
        assertEquals("提交成功,请等待审核!", app.latestToast());
        assertEquals(1, backend.array("q/message/mysend", wang).getJSONObject(0).getInt("status"));
        assertEquals("李护士 同意了你" + TODAY + "申请夜班调班审批,请等待护士长审批。", lastNotice(wang));
        JSONObject forwarded = new JSONObject(backend.array("q/message/my", head).getJSONObject(0).getString("content"));
        assertEquals(user("13800000002", "secret2"), forwarded.getInt("fromUserId"));
        assertEquals(day, forwarded.getInt("applyClassId"));
    }

    @Test
    public void theHeadNursesApprovalSwapsBothShifts() throws Exception {
        seed();
        // Builds the request as it looks after a colleague's approval: from the colleague to the
        // head nurse, with the original sender as fromUserId and the day class as applyClassId.
        send(li, user("13800000001", "secret1"), new JSONObject().put("applyReason", "李护士 同意了与王护士调班。")
                .put("applyEmployeId", employe("13800000003")).put("applyClassId", day).put("fromUserId", user("13800000002", "secret2")));
        openApprovals("13800000001", "secret1");
        app.click("同意");
        assertEquals("已同意", app.text("tv_state"));
        // Approval swaps both entries, so the first nurse gets the night class and the colleague
        // the day class, and each gets a notice naming her old and new class.
        assertEquals(night + "," + day, shifts());
        assertEquals("护士长张护士长 同意了你与李护士 " + TODAY + "申请夜班调班审批。您的班次 白班 调整为 夜班", lastNotice(wang));
        assertEquals("护士长张护士长 同意了王护士 与你 " + TODAY + "申请夜班调班审批。您的班次 夜班 调整为 白班", lastNotice(li));
    }

    @Test
    public void theHeadNursesApprovalWithoutAColleagueChangesOneShift() throws Exception {
        seed();
        // Without applyEmployeId the request names no colleague, so approval changes only the
        // sender's entry and both nurses end up on the night class.
        send(wang, user("13800000001", "secret1"), new JSONObject().put("applyReason", "(无调班对象调班)家里有事").put("applyClassId", night));
        openApprovals("13800000001", "secret1");
        app.click("同意");
        assertEquals(night + "," + night, shifts());
        assertEquals("护士长张护士长 同意了你的调班审批," + TODAY + "班次:白班 修改为 夜班", lastNotice(wang));
    }

    @Test
    public void theHeadNursesRefusalLeavesTheShifts() throws Exception {
        seed();
        send(wang, user("13800000001", "secret1"), new JSONObject().put("applyReason", "家里有事").put("applyClassId", night));
        openApprovals("13800000001", "secret1");
        app.click("拒绝");
        assertEquals("已拒绝", app.text("tv_state"));
        assertEquals(day + "," + night, shifts());
        // A refusal leaves both entries as seeded and sets the message status to -1.
        assertEquals(-1, backend.array("q/message/mysend", wang).getJSONObject(0).getInt("status"));
        assertEquals("张护士长 拒绝了你" + TODAY + "的调班审批。", lastNotice(wang));
    }

    @Test
    public void theSenderSeesHerRequestsWithTheirState() throws Exception {
        seed();
        wangAsksLi();
        // The first request is accepted directly on the server, so the sender's list shows one
        // accepted request and one pending one.
        int first = backend.array("q/message/my", li).getJSONObject(0).getInt("id");
        backend.call("POST", "message/accept", null, "id", "" + first, "accessToken", li);
        wangAsksLi();
        openApprovals("13800000002", "secret2");
        app.click("我发出的");
        assertNotNull(app.find("已同意"));
        assertNotNull(app.find("待审核"));
        assertEquals("李护士", app.text("tv_changeclassperson"));
    }
}
