/*
 * Tests the schedule export from two places. The week table's menu mails a file that the server
 * writes and prints the path of. The main screen's second tab refuses a bad address. The file's
 * text is read through the printed path.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.joda.time.LocalDate;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The schedule as Excel by e-mail, from the schedule's menu and from the main screen's "+". */
public class ExportScheduleTest extends ScheduleSetup {

    @Test
    public void theScheduleMenuMailsTheLastWeek() throws Exception {
        seed();
        openSchedule();
        tap(cell(0, 0));
        app.click("白班");
        app.click("关闭");
        app.click("导出班表");
        app.type("email_et", "li@example.com");
        app.click("确认");
        showToasts();
        // contains is used instead of the latest toast, so a toast that comes after the export's
        // does not break the check.
        assertTrue(app.toasts().contains("导出成功!"));
        Matcher m = Pattern.compile("export for li@example.com: (\\S+)").matcher(backend.printed());
        assertTrue(m.find());
        String csv = new String(Files.readAllBytes(Paths.get(m.group(1))), StandardCharsets.UTF_8);
        // The file covers the last week, so it contains the yyyyMMdd of seven days ago.
        assertTrue(csv.contains(LocalDate.now().minusDays(7).toString("yyyyMMdd")));
        assertTrue(csv.contains("李护士长,"));
        assertTrue(csv.contains("白班"));
        // the address is kept for the next export
        app.click("导出班表");
        // Opening the dialog again shows the address typed before.
        assertEquals("li@example.com", app.text("email_et"));
    }

    @Test
    public void theMainScreenExportChecksTheAddress() {
        seed();
        logIn("13800000001", "secret1");
        app.click("tab2");
        app.click("btn_03");
        app.click("beginnicespinner");
        app.click("确认");
        // Confirming the begin picker without a change keeps its default start, six days before
        // today.
        assertEquals(LocalDate.now().minusDays(6).toString("yyyy-MM-dd"), app.text("beginnicespinner"));
        // A dash in place of @ makes the address invalid, so no export is printed.
        app.type("email_et", "li-example.com");
        app.click("确认");
        showToasts();
        assertEquals("Email地址不合法", app.latestToast());
        assertFalse(backend.printed().contains("export for"));
    }
}
