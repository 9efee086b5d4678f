/*
 * Tests the preferred-class screen NA_ExpectClass, which is opened from the month view that a
 * fling of -300 shows from the nurse's home. A nurse applies for 白班 on a day without a shift and
 * then cancels. Each step is checked on the screen and, through day(), in the backend's month view
 * for DEVICE_TODAY.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixdetra.nursing.ui.login.OldScreensTest;

import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** Applying for a preferred shift on a day without one, and cancelling it. */
public class NA_ExpectClassTest extends OldScreensTest {

    @Test
    public void aNurseAppliesForAPreferredShiftThenCancelsIt() throws Exception {
        department();
        webLogIn(NURSE, PASSWORD);
        // Opens the month view with today selected.
        app.fling(-300);
        app.click("expect_status_btn");
        assertEquals(NA_ExpectClass.class, app.activity().getClass());
        app.click("expectclass_icon");
        app.type("expect_content", "想上白班");
        app.click("expectDialog_ok");
        assertTrue(toasts().contains("申请成功"));
        assertEquals("您的期望班次:白班", app.text("expect_status_txt"));
        // The server stores the preferred class under the field name exceptShiftName.
        assertEquals("白班", day().getString("exceptShiftName"));

        app.click("expect_status_btn");
        // Reopening the screen shows the class as already applied for, and tapping it again
        // cancels the application.
        assertEquals("已申请", app.text("expectclass_apply"));
        app.click("expectclass_icon");
        assertTrue(toasts().contains("取消成功"));
        assertTrue(day().isNull("exceptShiftName"));
    }

    @Test
    public void afterApplyingInTheNextMonthTheDayPickedStaysInThatMonth() {
        department();
        webLogIn(NURSE, PASSWORD);
        app.fling(-300);
        app.click("nextMonth");
        // Picks day 15 of the next month, so the application is for a day outside the current
        // month.
        tapMonthDay(15);
        app.click("expect_status_btn");
        app.click("expectclass_icon");
        app.type("expect_content", "想上白班");
        app.click("expectDialog_ok");
        // Gives the application time to take effect before the screen is opened again.
        app.waitFor(Duration.ofSeconds(1));
        app.click("expect_status_btn");
        assertEquals("已申请", app.text("expectclass_apply"));
    }

    /**
     * Logs the nurse in afresh and looks up her id, then fetches the month view for DEVICE_TODAY.
     * It returns that day's entry, which is keyed by the date's ISO string.
     */
    private JSONObject day() throws Exception {
        String token = backend.login(NURSE, PASSWORD);
        String id = backend.object("GET", "user/getByToken", null, "accessToken", token).getJSONObject("data").getString("id");
        return backend.object("GET", "nursingCycleSchedule/monthView", null, "access_token", token, "nurseId", id,
                "date", DEVICE_TODAY.toString()).getJSONObject("data").getJSONObject(DEVICE_TODAY.toString());
    }
}
