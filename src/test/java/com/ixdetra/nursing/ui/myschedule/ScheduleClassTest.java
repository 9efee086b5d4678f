/*
 * Tests TA_ScheduleClassActivity, the weekly table that the head nurse fills in. Rows come from
 * ScheduleSetup's seed in this order: 李护士长, whose employee id is 1, then 王 (2), 张 (3) and the "+"
 * row. Cells are tapped or long-pressed, the menus picked, and the results checked on the cells
 * and in the server's entries() for this and next week. The last test opens the same table as a
 * nurse and expects it to be read only.
 */
package com.ixdetra.nursing.ui.myschedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixdetra.nursing.ui.contacts.TA_AddContactByHandle;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The head nurse builds the week in TA_ScheduleClassActivity; a nurse sees it read only. */
public class ScheduleClassTest extends ScheduleSetup {

    /**
     * Creates a 白班 entry of 8 hours on the server for an employee id on the date of a table
     * column, before the table is opened.
     */
    private void entry(int employe, int column) throws Exception {
        backend.call("POST", "class/detail/create", new JSONObject().put("departmentId", backend.departmentId(head))
                .put("employeId", employe).put("classId", day).put("classDate", date(column)).put("manHour", 8).toString(),
                "accessToken", head);
    }

    @Test
    public void aTappedCellGetsTheClassPicked() throws Exception {
        seed();
        openSchedule();
        assertEquals(TA_ScheduleClassActivity.class, app.activity().getClass());
        // A name cell shows the name, a newline and the total hours of the row.
        assertEquals("李护士长\n0", nameCell(0).getText().toString());
        tap(cell(0, 0));
        app.click("白班");
        JSONObject e = entries().getJSONObject(0);
        assertEquals(1, entries().length());
        assertEquals(date(0), e.getInt("classDate"));
        assertEquals(day, e.getInt("classId"));
        // Row 0 belongs to the head nurse, whose employee id is 1.
        assertEquals(1, e.getInt("employeId"));
        assertEquals("白", cell(0, 0).getText().toString());
        assertEquals("李护士长\n8", nameCell(0).getText().toString());
        // Picking the class a cell already holds takes it off, which removes the entry on the
        // server.
        app.click("白班");
        assertEquals(0, entries().length());
        assertEquals("", cell(0, 0).getText().toString());
    }

    @Test
    public void inContinuousModeEachPickMovesToTheNextEmptyCell() {
        seed();
        openSchedule();
        // Starts on Saturday, the second-to-last column of the first row.
        tap(cell(0, 5));
        app.click("连续排班");
        app.click("白班");
        app.click("夜班");
        app.click("白班");
        assertEquals("白", cell(0, 5).getText().toString());
        assertEquals("夜", cell(0, 6).getText().toString());
        // After Sunday the next pick wraps to Monday of the next row, 王's.
        assertEquals("白", cell(1, 0).getText().toString());
        assertEquals(3, entries().length());
    }

    @Test
    public void aCopiedCellIsPastedIntoOthersEachOnItsOwn() throws Exception {
        seed();
        // The cell copied below is row 0's Wednesday, holding 白班.
        entry(1, 2);
        openSchedule();
        longPress(cell(0, 2));
        app.click("复制");
        longPress(cell(2, 4));
        app.click("粘贴");
        assertEquals("白", cell(2, 4).getText().toString());
        JSONObject e = entries().getJSONObject(1);
        // The paste goes to the pasted cell's own employee, 张 (3), and to its own date.
        assertEquals(3, e.getInt("employeId"));
        assertEquals(date(4), e.getInt("classDate"));
        longPress(cell(1, 5));
        app.click("粘贴");
        // Only the entry under this cell should go.
        tap(cell(2, 4)); // taking the class off the first pasted cell
        app.click("白班");
        JSONArray all = entries();
        StringBuilder held = new StringBuilder();
        for (int i = 0; i < all.length(); i++) {
            held.append(all.getJSONObject(i).getInt("employeId")).append('@').append(all.getJSONObject(i).getInt("classDate")).append(' ');
        }
        // The entries remain in the order made: the original cell and the second paste, in the
        // form employee@date.
        assertEquals("1@" + date(2) + " 2@" + date(5) + " ", held.toString());
    }

    @Test
    public void theActualHoursReplaceTheClassHours() throws Exception {
        seed();
        entry(1, 0);
        openSchedule();
        longPress(cell(0, 0));
        app.click("实际工时");
        app.type("et_hour", "6");
        app.click("确认");
        // The actual hours are stored on the entry, replacing the 8 hours of the class.
        assertEquals(6, entries().getJSONObject(0).getInt("manHour"));
        assertEquals("李护士长\n6", nameCell(0).getText().toString());
    }

    @Test
    public void aCellWithoutClassesHasNoActualHours() {
        seed();
        openSchedule();
        longPress(cell(0, 0));
        app.click("实际工时");
        assertEquals("没有排班", app.latestToast());
    }

    @Test
    public void theNameCellSetsLastWeeksRest() {
        seed();
        openSchedule();
        tap(nameCell(1));
        ((EditText) ((android.view.ViewGroup) app.find("custom")).getChildAt(0)).setText("4");
        app.click("确认");
        // The rest is kept per week under weekOrder(), the year followed by the two-digit week
        // number.
        JSONObject rest = backend.array("q/restholiday/weekorder", head, "departmentId", "" + backend.departmentId(head),
                "weekOrder", weekOrder()).optJSONObject(0);
        assertEquals(4, rest.optInt("preRestManHour"));
        // 王 has no entries, so the 4 on the name cell comes from the rest hours alone.
        assertEquals("王护士\n4", nameCell(1).getText().toString());
    }

    @Test
    public void withoutClassesACellOffersToAddOne() {
        // A department with no classes, because seed() is not called.
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        openSchedule();
        tap(cell(0, 0));
        assertNotNull(app.find("还没有班次，请先添加班次"));
        app.click("添加班次");
        app.type("et_classname", "早班");
        app.type("et_subname", "早");
        app.type("et_manhour", "8"); // a class without hours shows no name in the table
        app.click("action_save");
        assertEquals(TA_ScheduleClassActivity.class, app.activity().getClass());
        tap(cell(0, 0));
        app.click("早班");
        assertEquals("早", cell(0, 0).getText().toString());
        assertEquals(1, entries().length());
    }

    @Test
    public void theLastRowAddsANurseToTheTable() {
        seed();
        openSchedule();
        // Row 3 is the "+" row, after the head nurse and the two nurses.
        tap(nameCell(3));
        app.click("手动添加");
        assertEquals(TA_AddContactByHandle.class, app.activity().getClass());
        app.type("et_name", "赵护士");
        app.type("et_mobile", "13800000004");
        app.click("action_save");
        assertEquals(TA_ScheduleClassActivity.class, app.activity().getClass());
        assertEquals(null, app.find("手动添加"));
        // The new nurse takes the row that was "+", and the "+" row moves down.
        assertEquals("赵护士\n0", nameCell(3).getText().toString());
    }

    @Test
    public void aNurseSeesTheWeekReadOnly() throws Exception {
        seed();
        // Puts a 白班 on 王 (employee 2) on Tuesday, the cell at row 1 and column 1.
        entry(2, 1);
        logIn("13800000002", "secret2");
        app.click("tab1");
        app.click("ib_setschedule");
        assertEquals(TA_ScheduleClassActivity.class, app.activity().getClass());
        assertEquals("白", cell(1, 1).getText().toString());
        assertFalse(cell(1, 1).isEnabled());
        assertFalse(nameCell(0).isEnabled());
        // A nurse gets no toolbar actions.
        assertTrue(((android.support.v7.widget.Toolbar) app.find("toolbar")).getMenu().size() == 0);
    }
}
