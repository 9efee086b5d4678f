/*
 * Tests NA_ScheduleApply, where a nurse asks to change tomorrow's shift and may name a colleague
 * to swap with. Tomorrow's shifts are scheduled for 王 and 赵, and the request is made through the
 * screens. The result is then read back from the backend's tomorrow view, for the requester in one
 * test and for the colleague after the head nurse agrees in the other.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdetra.nursing.ui.login.OldScreensTest;

import org.json.JSONObject;
import org.junit.Test;

/** Asking to change tomorrow's shift, with the colleague to swap with. */
public class NA_ScheduleApplyTest extends OldScreensTest {

    @Test
    public void aNurseAsksToSwapTomorrowsShiftWithAColleague() throws Exception {
        department();
        // 赵 is scheduled on 晚班 tomorrow, which makes her the colleague a swap to 晚班 can name.
        backend.nurse(head, "13800000003", PASSWORD, "赵护士");
        schedule(NURSE, dayClass, TODAY.plusDays(1));
        schedule("13800000003", nightClass, TODAY.plusDays(1));
        webLogIn(NURSE, PASSWORD);
        // The home's shift button opens the apply screen for tomorrow, showing the nurse's current
        // class.
        app.click("img_schedule_class");
        assertEquals(NA_ScheduleApply.class, app.activity().getClass());
        assertEquals("白班", app.text("currentclass"));
        app.click("applyclass");
        app.click("晚班");
        app.click("applyperson_img");
        app.click("赵护士");
        assertEquals("赵护士", app.text("applyperson"));
        app.type("applyreason", "家中有事");
        app.click("action_save");
        assertTrue(toasts().contains("申请成功"));
        String token = backend.login(NURSE, PASSWORD);
        JSONObject me = backend.object("GET", "user/getByToken", null, "accessToken", token).getJSONObject("data");
        JSONObject day = backend.object("GET", "nursingCycleSchedule/tomorrowDayView", null, "access_token", token,
                "nurseId", me.getString("id")).getJSONObject("data");
        // The requester's tomorrow view counts one change request in progress.
        assertEquals(1, day.getInt("scheduleChangeProcess"));
    }

    @Test
    public void pickingTheCurrentShiftDropsTheChosenColleague() throws Exception {
        department();
        // The value returned here is used below as 赵's access token.
        String zhao = backend.nurse(head, "13800000003", PASSWORD, "赵护士");
        schedule(NURSE, dayClass, TODAY.plusDays(1));
        schedule("13800000003", nightClass, TODAY.plusDays(1));
        webLogIn(NURSE, PASSWORD);
        app.click("img_schedule_class");
        app.click("applyclass");
        app.click("晚班");
        app.click("applyperson_img");
        app.click("赵护士");
        app.click("applyclass");
        app.click("白班"); // the current shift clears the shift and the colleague
        // Switching back to the current class leaves no colleague named.
        assertEquals("", app.text("applyperson"));
        app.click("applyclass");
        app.click("晚班");
        app.type("applyreason", "家中有事");
        app.click("action_save");
        assertTrue(toasts().contains("申请成功"));
        // agreed without naming anyone: only a colleague the request names swaps
        backend.call("GET", "nursingCycleSchedule/scheduleChangeAgree", null, "access_token", head, "changeId", "1");
        JSONObject her = backend.object("GET", "user/getByToken", null, "accessToken", zhao).getJSONObject("data");
        JSONObject day = backend.object("GET", "nursingCycleSchedule/tomorrowDayView", null, "access_token", zhao,
                "nurseId", her.getString("id")).getJSONObject("data");
        // 赵 keeps her own 晚班, because the agreed request names no colleague.
        assertEquals("晚班", day.getString("currentShiftName"));
    }
}
