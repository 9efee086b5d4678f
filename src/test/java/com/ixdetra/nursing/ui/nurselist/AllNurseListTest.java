/*
 * Tests the all-staff list and the swap request that tapping a nurse there opens. The head nurse
 * is logged in the old way before each test, the list is started and 张护士 is tapped, so every test
 * begins on NA_MoveshiftActivity with her named. One test stores a request and reads it back from
 * the backend; the other checks the order of the form's refusals.
 */
package com.ixdetra.nursing.ui.nurselist;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;

/** The all-staff list, and a swap asked of the nurse picked there. */
public class AllNurseListTest extends AppTest {

    private String head;

    @Before
    public void department() {
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        backend.nurse(head, "13800000003", "secret3", "张护士");
        backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        backend.shiftClass(head, "晚班", "晚", "16:00", "24:00", 8);
        // Logs the head nurse into the older screens directly and starts the list activity.
        app.oldLogIn(backend, head);
        app.start("com.ixdetra.nursing.ui.nurselist.NA_AllNurseListActivity");
        app.click("张护士");
    }


    @Test
    public void aSwapAskedOfAColleagueIsStored() {
        assertEquals(NA_MoveshiftActivity.class, app.activity().getClass());
        assertEquals("张护士", app.text("applyperson"));
        // Kept so it can be compared with what the server stores.
        String date = app.text("applydate");
        app.click("applyclass");
        app.click("晚班");
        app.type("applyreason", "家里有事");
        app.click("action_save");
        assertEquals("申请成功", app.latestToast());
        assertEquals(NA_AllNurseListActivity.class, app.activity().getClass());
        // For change 1, the only request made, the endpoint's msg holds the requested date.
        assertEquals(date, backend.object("GET", "nursingCycleSchedule/specifyNurseList", null, "access_token", head, "changeId", "1")
                .optString("msg"));
    }

    @Test
    public void aSwapWithoutReasonOrShiftIsRefused() {
        // The reason is checked before the class, so an empty form names the reason first.
        app.click("action_save");
        assertEquals("请输入调班原因!", app.latestToast());
        app.type("applyreason", "家里有事");
        app.click("action_save");
        app.waitFor(Duration.ofSeconds(3)); // the toast waits for the one before
        assertEquals("请选择申请班次!", app.latestToast());
        assertEquals(NA_MoveshiftActivity.class, app.activity().getClass());
    }
}
