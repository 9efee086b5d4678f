/*
 * Tests the monthly statistics screen and its export. openStatistics seeds a nurse with one
 * day-class entry this month and two last month, then starts the screen. page joins the visible
 * texts of the current month's page into one string, so a whole page is compared at once. The
 * export dialog's default dates, the address saved on the user and the file the server reports
 * writing are checked.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.common.AppContext;

import org.joda.time.LocalDate;
import org.junit.Test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The schedule's statistics month by month, and their export by e-mail. */
public class ClassTotalTest extends AppTest {

    /**
     * The first of this month; the seeded days and the expected labels are derived from it, so the
     * counts do not depend on today's day.
     */
    private final LocalDate thisMonth = LocalDate.now().withDayOfMonth(1);

    /** The nurse works the day class once this month and twice last month; the head nurse opens the statistics. */
    private void openStatistics() {
        String head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        int day = backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        // Entries on the first of this month and on the first and second of last month, so this
        // month counts 1 and last month counts 2.
        for (LocalDate date : new LocalDate[]{thisMonth, thisMonth.minusMonths(1), thisMonth.minusMonths(1).plusDays(1)}) {
            backend.scheduleEntry(head, "13800000002", day, Integer.parseInt(date.toString("yyyyMMdd")));
        }
        logIn("13800000001", "secret1");
        app.start(TA_ClassTotal.class.getName());
    }

    /** The texts of the month page shown. */
    private String page() {
        // Asks the pager's adapter for the fragment at the current item and walks that fragment's
        // view.
        ViewPager pager = ((TA_ClassTotal) app.activity()).mViewPager;
        StringBuilder sb = new StringBuilder();
        texts(((TA_ClassTotal.MyPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView(), sb);
        return sb.toString();
    }

    /**
     * Walks depth-first: each TextView adds its text and one space, a group is entered only if it
     * is shown, and other views add nothing. Texts inside hidden groups are therefore left out.
     */
    private void texts(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append(' ');
        } else if (v instanceof ViewGroup && v.isShown()) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    @Test
    public void aHeadNurseSeesEachMonthsTotalsAndMailsThem() throws IOException {
        openStatistics();
        assertEquals(thisMonth.toString("yyyy年MM月"), app.text("currentMonth"));
        // One 8-hour entry gives 1 time and 8 hours; the head nurse is listed with no class
        // totals.
        assertEquals("李护士长 王护士 白班: 1次 8小时 ", page());
        app.click("prev");
        assertEquals(thisMonth.minusMonths(1).toString("yyyy年MM月"), app.text("currentMonth"));
        // Two entries last month give 2 times and 2 × 8 = 16 hours.
        assertEquals("李护士长 王护士 白班: 2次 16小时 ", page());

        app.click("action_export");
        // The export range defaults to the month shown, from its first day to the day before this
        // month's first, which is last month's last day.
        assertEquals(thisMonth.minusMonths(1).toString("yyyy-MM-dd"), app.text("beginnicespinner"));
        assertEquals(thisMonth.minusDays(1).toString("yyyy-MM-dd"), app.text("endnicespinner"));
        app.type("email_et", "li@example.com");
        app.click("确认");
        assertEquals("导出成功!", app.latestToast());
        // The typed address is saved on the logged-in user.
        assertEquals("li@example.com", ((AppContext) app.app).getUserBean().getEmail());
        // The server prints the path of the file it writes for the address. The name ends with
        // -year-month of the exported month with no zero padding, so month 3 ends in -3.csv.
        Matcher m = Pattern.compile("export for li@example.com: (\\S+)").matcher(backend.printed());
        assertTrue(m.find());
        assertTrue(m.group(1).endsWith("-" + thisMonth.minusMonths(1).getYear() + "-" + thisMonth.minusMonths(1).getMonthOfYear() + ".csv"));
        // The file holds one row of nurse, class, count and hours.
        assertTrue(new String(Files.readAllBytes(Paths.get(m.group(1))), StandardCharsets.UTF_8).contains("王护士,白班,2,16"));
    }

    @Test
    public void anInvalidAddressIsNotMailed() {
        openStatistics();
        app.click("action_export");
        app.type("email_et", "li.example.com");
        app.click("确认");
        // An address with no @ is refused with a toast, and the server prints no export.
        assertEquals("Email地址不合法", app.latestToast());
        assertFalse(backend.printed().contains("export for"));
    }
}
