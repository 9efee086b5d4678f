/*
 * Drives the contacts tab as a logged-in user and checks both the screen and the backend's
 * records. Each test seeds accounts through backend, logs in, and taps and types by view name. It
 * then reads backend queues such as q/department/createwait with a token from backend.login.
 * Approvals are made by calling the backend directly, and a wait follows so the app can show the
 * department.
 */
package com.ixdetra.nursing.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.common.AppContext;
import com.ixdetra.nursing.ui.mainmenu.NA_MainActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** Jobs 6 and 7: creating a department and asking to join one, from the contacts tab. */
public class DepartmentTest extends AppTest {

    @Test
    public void aCreatedDepartmentWaitsForReviewThenShowsItsList() throws Exception {
        backend.register("13800000001", "secret1", "王护士");
        logIn("13800000001", "secret1");
        app.click("tab3");
        app.click("rl_createDepartment");
        app.type("et_hospitalname", "第一医院");
        app.type("et_department_name", "内科");
        app.type("et_realname", "王芳");
        // btn_reviewed submits the create form; the toast is checked first, then the backend's
        // waiting queue confirms the request was stored.
        app.click("btn_reviewed");
        assertEquals("提交成功,请等待审核!", app.latestToast());
        String token = backend.login("13800000001", "secret1");
        // Only the first pending entry is read, since this user makes a single creation request in
        // the test.
        JSONObject waiting = backend.array("q/department/createwait", token).getJSONObject(0);
        assertEquals("内科", waiting.getString("name"));
        assertTrue(app.text("tv_review_lert").contains("第一医院 内科"));

        // The department is started by a POST with no body and only the waiting entry's id. The
        // 12-second wait gives the app time to reload before tv_hosname is read.
        backend.call("POST", "group/department/start", null, "id", String.valueOf(waiting.getInt("id")));
        app.waitFor(Duration.ofSeconds(12));
        assertEquals("内科", app.text("tv_hosname"));
        assertNotNull(app.find("rl_addbyhandle"));
    }

    @Test
    public void aJoinRequestGoesToTheHeadNurseAndWaits() throws Exception {
        String head = backend.headNurse("13900000001", "secret1", "李护士长", "外科");
        backend.register("13800000002", "secret2", "小张");
        logIn("13800000002", "secret2");
        app.click("tab3");
        app.click("rl_joinDepartment");
        app.click("filter_edit");
        app.type("filter_edit", "外科");
        // The 600 ms wait lets the filtered list update after typing, before the matching row is
        // tapped.
        app.waitFor(Duration.ofMillis(600));
        // The row's label has two spaces between hospital and department, while tv_review_lert
        // uses one.
        app.click("第一医院  外科");
        assertEquals("李护士长", app.text("tv_name"));
        app.type("tv_info", "张晓");
        app.click("btn_applyadd");
        assertEquals("加入成功!", app.latestToast());
        // A successful request returns to the main screen, whose banner then names the department
        // being waited on.
        assertEquals(NA_MainActivity.class, app.activity().getClass());
        assertTrue(app.text("tv_review_lert").contains("第一医院 外科"));

        String token = backend.login("13800000002", "secret2");
        assertEquals("外科", backend.array("q/department/addwait", token).getJSONObject(0).getString("name"));
        JSONObject message = backend.array("q/message/my", head).getJSONObject(0);
        // The head nurse's first message must carry type 3000 and quote the identity text typed
        // into tv_info.
        assertEquals(3000, message.getInt("msgType"));
        assertTrue(message.getString("content").contains("张晓"));

        // The employe record is looked up by the head nurse's department and the logged-in user's
        // id from AppContext, so that its own id can be posted to group/employe/through.
        JSONObject employe = backend.array("q/employe/info", head, "departmentId", String.valueOf(backend.departmentId(head)),
                "userid", String.valueOf(((AppContext) app.app).getUserBean().getId())).getJSONObject(0);
        backend.call("POST", "group/employe/through", null, "accessToken", head, "id", String.valueOf(employe.getInt("id")));
        app.waitFor(Duration.ofSeconds(12));
        assertEquals("外科", app.text("tv_hosname"));
        assertNotNull(app.find("李护士长"));
    }

    @Test
    public void theFormsAskForWhatIsMissing() {
        String head = backend.headNurse("13900000001", "secret1", "李护士长", "外科");
        backend.register("13800000002", "secret2", "小张");
        logIn("13800000002", "secret2");
        app.click("tab3");
        app.click("rl_createDepartment");
        app.type("et_hospitalname", "第一医院");
        app.click("btn_reviewed");
        // getError returns a CharSequence, so it is turned into a String before comparing.
        assertEquals("科室名称不能为空", String.valueOf(((TextView) app.find("et_department_name")).getError()));
        // Two backs leave the create form and return to the main screen.
        app.back();
        app.back();
        assertEquals(NA_MainActivity.class, app.activity().getClass());
        app.click("rl_joinDepartment");
        app.click("filter_edit");
        app.type("filter_edit", "第一");
        app.waitFor(Duration.ofMillis(600));
        app.click("第一医院  外科");
        app.click("btn_applyadd");
        assertEquals("请输入您的身份信息", String.valueOf(((TextView) app.find("tv_info")).getError()));
        // Neither failed form may reach the backend: the head nurse has no message and the user
        // has no pending creation.
        assertEquals(0, backend.array("q/message/my", head).length());
        assertEquals(0, backend.array("q/department/createwait", backend.login("13800000002", "secret2")).length());
    }
}
