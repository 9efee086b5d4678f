/*
 * Drives the head nurse's group screen through the UI, then checks both the on-screen labels and
 * the server's group and member lists. The helpers share the head nurse's token in head.
 * headNurseOpensGroups sets it and lands on the group screen, and groups queries the department's
 * groups with it. enterInDialog and clickCell act on the dialog and the grid that the screen
 * shows. A test must call headNurseOpensGroups, or set head itself as the stored-group test does,
 * before groups or any member query, since both read head.
 */
package com.ixdetra.nursing.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.EditText;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The head nurse's staff groups, from the "me" tab. */
public class GroupSetTest extends AppTest {

    /**
     * Access token of the head nurse, set by each test's setup and used for every server query
     * after it.
     */
    private String head;

    /**
     * Seeds a head nurse with one nurse in her department, then logs in as the head nurse and
     * opens the groups row of the fourth tab; that nurse is the one the add-member picker offers
     * later.
     */
    private void headNurseOpensGroups() {
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        logIn("13800000001", "secret1");
        app.click("tab4");
        app.click("rl_me_group");
    }

    /**
     * Asks the server for all groups of the head nurse's department, so a test can compare what
     * the UI did with what was stored.
     */
    private JSONArray groups() {
        return backend.array("q/department/group", head, "departmentId", "" + backend.departmentId(head));
    }

    /** Types into the text field of the dialog shown, which has no id of its own, and confirms. */
    private void enterInDialog(String text) {
        ((EditText) ((ViewGroup) app.find("custom")).getChildAt(0)).setText(text);
        // Presses the dialog's positive button, so this helper both fills and submits the dialog
        // and cannot be used to cancel it.
        app.click("button1");
    }

    /** A view of a cell in the first group's grid: its members, then the add cell, then the delete cell. */
    private void clickCell(int index, int id) {
        ((ViewGroup) app.find("apply_item_gridview")).getChildAt(index).findViewById(id).performClick();
        // Lets the work queued by the click finish before the next assertion reads the screen.
        app.settle();
    }


    @Test
    public void aGroupIsCreatedAndANurseAddedStaysWhenDeleteModeIsTurnedOffAgain() throws Exception {
        headNurseOpensGroups();
        app.click("action_save");
        enterInDialog("A组");
        assertEquals("A组", app.text("tv_groupname"));
        // The group is still empty, so index 0 is the add cell; members come first in the grid.
        clickCell(0, R.id.tv_icon);
        app.click("王护士");
        app.click("action_save");
        assertEquals("添加成功", app.latestToast());
        assertEquals("(1)", app.text("tv_number"));
        assertEquals("王护士", app.text("tv_emname"));

        JSONObject group = groups().getJSONObject(0);
        assertEquals("A组", group.getString("name"));
        JSONArray members = backend.array("q/group/members", head, "groupId", "" + group.getInt("id"));
        assertEquals(1, members.length());
        assertEquals(2, members.getJSONObject(0).getInt("employeId"));

        clickCell(2, R.id.tv_icon); // delete mode on, then off again: a tap on the member keeps her
        clickCell(2, R.id.tv_icon);
        // Delete mode was toggled on and back off, so a tap on the member's delete layout must
        // change nothing; the count and the server list below confirm it.
        clickCell(0, R.id.gridview_item_deletelayout);
        assertEquals("(1)", app.text("tv_number"));
        assertEquals(1, backend.array("q/group/members", head, "groupId", "" + group.getInt("id")).length());
    }

    @Test
    public void aStoredGroupIsShownRenamedEmptiedAndDeleted() throws Exception {
        // Seeds the group and its member directly on the server before login, so the screen must
        // show stored data rather than data it created itself.
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        int department = backend.departmentId(head);
        int group = backend.object("POST", "group/group/create", new JSONObject().put("departmentId", department).put("name", "A组")
                .toString(), "accessToken", head).getInt("id");
        backend.call("POST", "group/member/create", new JSONObject().put("departmentId", department).put("employeId", 2)
                .put("groupId", group).toString(), "accessToken", head);
        logIn("13800000001", "secret1");
        app.click("tab4");
        app.click("rl_me_group");
        assertEquals("王护士", app.text("tv_emname"));

        app.click("iv_operation");
        app.click("tv_edit");
        enterInDialog("B组");
        assertEquals("B组", app.text("tv_groupname"));
        assertEquals("B组", groups().getJSONObject(0).getString("name"));

        // The group holds one member followed by the add cell, so index 2 is the delete cell; this
        // tap turns delete mode on and the next tap removes the member.
        clickCell(2, R.id.tv_icon);
        clickCell(0, R.id.gridview_item_deletelayout);
        assertEquals("(0)", app.text("tv_number"));
        assertEquals(0, backend.array("q/group/members", head, "groupId", "" + group).length());

        app.click("iv_operation");
        app.click("tv_delete");
        assertEquals(0, groups().length());
        // Once its only group is deleted, the screen falls back to its empty-data label.
        assertEquals("暂无数据", app.text("tv_noset"));
    }

    @Test
    public void aGroupNeedsANameAndARenameANewOne() throws Exception {
        headNurseOpensGroups();
        app.click("action_save");
        // An empty name is refused with a toast, and no group reaches the server.
        enterInDialog("");
        assertEquals("请输入分组名称", app.latestToast());
        assertEquals(0, groups().length());
        app.click("action_save");
        enterInDialog("A组");
        app.click("iv_operation");
        app.click("tv_edit");
        enterInDialog("A组");
        app.waitFor(java.time.Duration.ofSeconds(3));
        assertEquals("修改名字与之前相同", app.latestToast());
    }

    @Test
    public void addingNobodyToAGroupIsRefused() throws Exception {
        headNurseOpensGroups();
        app.click("action_save");
        enterInDialog("A组");
        // Opens the picker from the empty group's add cell and saves without choosing anyone,
        // which yields a dialog message instead of a toast.
        clickCell(0, R.id.tv_icon);
        app.click("action_save");
        assertEquals("没有选中任何记录", app.text("message"));
    }

    @Test
    public void aNurseHasNoGroupsRow() {
        // Only a plain nurse logs in, and her me tab has no groups row at all.
        head = backend.headNurse("13800000001", "secret1", "李护士长", "内科");
        backend.nurse(head, "13800000002", "secret2", "王护士");
        logIn("13800000002", "secret2");
        app.click("tab4");
        assertNull(app.find("rl_me_group"));
    }
}
