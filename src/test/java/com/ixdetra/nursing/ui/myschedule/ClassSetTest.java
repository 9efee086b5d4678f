/*
 * Tests the head nurse's list of classes and the add, edit and template screens it opens.
 * openClassList seeds a head nurse, optionally with a day class, and starts the list directly.
 * stored reads the department's classes from the server, so each step in the UI is checked against
 * the stored status, short name, hours or head count. The statuses seen are 1 after adding, 0
 * after stopping and -1 after deleting, so a deleted class is still returned by the server.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

import java.time.Duration;

/** The department's classes (shift types): add, edit, stop, delete, and classes from the templates. */
public class ClassSetTest extends AppTest {

    private String head;

    /** A head nurse whose department has the day class logs in and opens the class list. */
    private void openClassList(boolean withDayClass) {
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        if (withDayClass) {
            backend.shiftClass(head, "白班", "白", "08:00", "16:00", 8);
        }
        logIn("13800000001", "secret1");
        app.start(TA_ClassSet.class.getName());
    }

    /** The department's class of that name on the server, or null. */
    private JSONObject stored(String name) throws JSONException {
        // Looks through every class of the department by exact name; the first match wins, and
        // null means no class has that name.
        JSONArray all = backend.array("q/class/all", head, "departmentId", "" + backend.departmentId(head));
        for (int i = 0; i < all.length(); i++) {
            if (name.equals(all.getJSONObject(i).getString("name"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Swipes the list row that shows that text to the left, as a finger does, then taps its right end. */
    private void swipeAndTap(String text) {
        // Climbs from the view that shows the text to the row that is a direct child of the
        // ListView, because the swipe is measured on the whole row's width.
        View row = app.find(text);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        // Swipes at mid-height from 20 pixels inside the right edge to 420 pixels inside it; on a
        // 1080-pixel row that is x=1060 to x=660. The second touch taps the right end at x=1060.
        float y = row.getHeight() / 2f;
        app.touch(row, row.getWidth() - 20, y, row.getWidth() - 420, y);
        app.touch(row, row.getWidth() - 20, y, row.getWidth() - 20, y);
    }

    @Test
    public void aHeadNurseAddsEditsStopsAndDeletesClasses() throws JSONException {
        openClassList(true);
        app.click("iv_classset");
        app.type("et_classname", "夜班");
        app.type("et_subname", "夜");
        app.type("et_starttime", "16:00");
        app.type("et_endtime", "24:00");
        app.click("action_save");
        assertEquals("添加成功!", app.latestToast());
        assertEquals(TA_ClassSet.class, app.activity().getClass());
        // The new row shows its hours as start-end.
        assertNotNull(app.find("16:00-24:00"));
        assertEquals(1, stored("夜班").getInt("status"));
        assertEquals("夜", stored("夜班").getString("abstractName"));

        // the night class has no head count; its hours are set in the editor, and it is stopped
        app.click("夜班");
        assertEquals(TA_EditClass.class, app.activity().getClass());
        // Hours are set here in the editor; rb_classstop marks the class stopped, and the wait
        // gives the server call time before the toast is read.
        app.type("et_manhour", "7.5");
        app.click("rb_classstop");
        app.click("action_save");
        app.waitFor(Duration.ofSeconds(3));
        assertEquals("编辑成功!", app.latestToast());
        assertEquals(0, stored("夜班").getInt("status"));
        // manHour comes back as a double, and a delta of 0 demands exactly 7.5.
        assertEquals(7.5, stored("夜班").getDouble("manHour"), 0);

        swipeAndTap("白班");
        app.waitFor(Duration.ofSeconds(3));
        assertEquals("删除成功!", app.latestToast());
        // Deleting sets status -1 on the server and removes the row from the list.
        assertEquals(-1, stored("白班").getInt("status"));
        assertNull(app.find("白班"));
    }

    @Test
    public void theFormNeedsANameAndAShortName() throws JSONException {
        openClassList(true);
        app.click("iv_classset");
        // Each save reports one missing field, the name before the short name; the form stays open
        // and nothing is stored.
        app.click("action_save");
        assertEquals("班次名称不能为空", String.valueOf(((EditText) app.find("et_classname")).getError()));
        app.type("et_classname", "夜班");
        app.click("action_save");
        assertEquals("班次简称不能为空", String.valueOf(((EditText) app.find("et_subname")).getError()));
        assertEquals(TA_AddClass.class, app.activity().getClass());
        assertNull(stored("夜班"));
    }

    @Test
    public void saveAndContinueKeepsTheFormForTheNextClass() throws JSONException {
        openClassList(true);
        app.click("iv_classset");
        app.type("et_classname", "夜班");
        app.type("et_subname", "夜");
        app.type("et_maxnumber", "3");
        // Save-and-continue stores the class and stays on the form, clearing the name but keeping
        // the short name for the next class.
        app.click("btn_saveaddcontuinue");
        assertEquals(TA_AddClass.class, app.activity().getClass());
        assertEquals("", app.text("et_classname"));
        assertEquals("夜", app.text("et_subname"));
        // The head count typed in et_maxnumber is read back from the field memeberCount.
        assertEquals(3, stored("夜班").getInt("memeberCount"));
    }

    @Test
    public void anEmptyDepartmentTakesThePickedTemplates() throws JSONException {
        openClassList(false);
        // With no classes, the list shows a hint instead of rows.
        assertEquals("还没有班次，请添加或引用模版", app.text("tv_noset"));
        app.click("iv_import");
        // Saving the template list with nothing ticked shows a message, which the confirm button
        // dismisses.
        app.click("action_save");
        assertNotNull(app.find("没有选中任何记录"));
        app.click("确认");
        // Template rows read as the name followed by the short name in brackets; only the two
        // ticked templates are copied.
        app.click("晚班 (晚)");
        app.click("休息 (休)");
        app.click("action_save");
        assertEquals(TA_ClassSet.class, app.activity().getClass());
        assertNotNull(app.find("晚班"));
        assertNotNull(app.find("休息"));
        assertNull(app.find("tv_noset"));
        // Copied templates belong to the department, keep the template's start time and are
        // active, while an unticked template such as the day class is not created.
        assertEquals(backend.departmentId(head), stored("晚班").getInt("departmentId"));
        assertEquals("16:00", stored("晚班").getString("startTime"));
        assertEquals(1, stored("休息").getInt("status"));
        assertNull(stored("白班"));
    }
}
