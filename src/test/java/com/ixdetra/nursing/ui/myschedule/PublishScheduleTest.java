package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.time.Duration;

/** Publishing the schedule up to a date, from the menu or when leaving with entries after the last one. */
public class PublishScheduleTest extends ScheduleSetup {

    private int published() throws Exception {
        return backend.array("q/department/my", head).getJSONObject(0).optInt("latestPublishDate");
    }

    @Test
    public void theMenuPublishesUpToTheChosenDate() throws Exception {
        seed();
        openSchedule();
        app.click("公布班表");
        app.click("确认");
        showToasts();
        assertEquals("公布成功", app.latestToast());
        // with nothing published yet the earliest date offered is the Monday after the viewed week
        assertEquals(date(7), published());
    }

    @Test
    public void leavingWithEntriesAfterThePublishedDateAsksToPublish() throws Exception {
        seed();
        backend.call("POST", "group/department/publish", null, "id", "" + backend.departmentId(head),
                "publishDate", "" + date(-1), "accessToken", head);
        openSchedule();
        tap(cell(0, 2));
        app.click("白班");
        app.click("关闭");
        app.waitFor(Duration.ofSeconds(5)); // the toast gone, back reaches the screen
        app.back();
        app.click("立即公布");
        app.click("确认");
        assertEquals(date(6), published());
        assertEquals(TA_ScheduleClassActivity.class, app.activity().getClass());
    }
}
