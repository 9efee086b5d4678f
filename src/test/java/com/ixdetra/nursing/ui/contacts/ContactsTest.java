/*
 * Tests the contacts tab for a head nurse and for a nurse. Before each test, the head nurse's
 * department is given three unregistered nurses: 安琪, 李娜 and 张伟. openContacts logs in and opens the
 * tab. employe() looks up a server record by telephone and returns null when no record matches, so
 * tests can check what an action stored.
 */
package com.ixdetra.nursing.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.R;
import com.ixdetra.nursing.expview.SideBar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Jobs 9 and 11: the head nurse's contacts list; browse, search, call, edit and remove. */
@Config(qualifiers = "w360dp-h800dp")
public class ContactsTest extends AppTest {

    private String head;

    @Before
    public void department() {
        head = backend.headNurse("13900000001", "secret1", "李护士长", "外科");
        for (String[] n : new String[][]{{"13800000011", "张伟"}, {"13800000012", "安琪"}, {"13800000013", "李娜"}}) {
            // Each add is its own call with the head nurse's token.
            backend.call("POST", "group/employe/add", "{\"departmentId\":" + backend.departmentId(head) + ",\"realName\":\""
                    + n[1] + "\",\"telephone\":\"" + n[0] + "\"}", "accessToken", head);
        }
    }

    private void openContacts(String telephone, String password) {
        logIn(telephone, password);
        app.click("tab3");
    }

    private JSONObject employe(String telephone) throws Exception {
        JSONArray all = backend.array("q/department/employes", head, "departmentId", String.valueOf(backend.departmentId(head)));
        for (int i = 0; i < all.length(); i++) {
            if (telephone.equals(all.getJSONObject(i).optString("telephone"))) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void colleaguesAreSortedSearchedAndCalled() {
        openContacts("13900000001", "secret1");
        String list = app.dump();
        // The list runs 安琪, 李娜, 张伟 (an, li, zhang), and the head nurse herself is not in it.
        assertTrue(list.indexOf("安琪") < list.indexOf("李娜") && list.indexOf("李娜") < list.indexOf("张伟"));
        assertTrue(list.indexOf("李护士长") < 0);
        // "li" keeps 李娜 and drops 张伟.
        app.type("filter_edit", "li");
        assertNull(app.find("张伟"));
        app.click("李娜");
        assertEquals("拨打电话:  13800000013", app.text("teltext"));
        app.click("teltext");
        // Tapping the number sends the host an ACTION_CALL intent; the last intent recorded is
        // that call.
        Intent call = app.hostIntents().get(app.hostIntents().size() - 1);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000013", call.getDataString());
    }

    @Test
    public void theHeadNurseEditsAndRemovesNurses() throws Exception {
        openContacts("13900000001", "secret1");
        // 编辑 opens the first row, 安琪, as the name field confirms.
        app.click("编辑");
        assertEquals("安琪", app.text("et_name"));
        app.type("et_name", "安琪儿");
        app.click("保存");
        assertEquals("保存成功!", app.latestToast());
        // Waits before reading the server and using the list again.
        app.waitFor(Duration.ofSeconds(4));
        assertEquals("安琪儿", employe("13800000012").getString("realName"));
        app.click("编辑");
        app.click("rl_cullmember");
        app.click("确认");
        assertEquals("移出成功!", app.latestToast());
        app.waitFor(Duration.ofSeconds(4));
        // A removed nurse stays on the server's list with status -1 and leaves the app's list.
        assertEquals(-1, employe("13800000012").getInt("status"));
        assertNull(app.find("安琪儿"));
        // With 安琪儿 gone, the first 删除 now belongs to 李娜, who also gets status -1.
        app.click("删除");
        assertEquals("删除成功!", app.latestToast());
        assertEquals(-1, employe("13800000013").getInt("status"));
        assertNull(app.find("李娜"));
    }

    @Test
    public void aNurseDeletedWhileSearchingStaysGoneWhenTheSearchIsCleared() {
        openContacts("13900000001", "secret1");
        // Deletes 李娜 while she is the only match, then clears the search: the full list must not
        // bring her back.
        app.type("filter_edit", "li");
        app.click("删除");
        assertEquals("删除成功!", app.latestToast());
        app.type("filter_edit", "");
        assertNull(app.find("李娜"));
        assertTrue(app.find("安琪") != null && app.find("张伟") != null);
    }

    @Test
    public void aNurseSeesHerColleaguesButNoOperations() {
        // Registering 张伟 lets her log in. She sees the department name, no add or edit controls,
        // and the head nurse but not herself.
        backend.register("13800000011", "secret2", "张伟");
        openContacts("13800000011", "secret2");
        assertEquals("外科", app.text("tv_hosname"));
        assertNull(app.find("rl_addbyhandle"));
        assertNull(app.find("编辑"));
        assertTrue(app.find("李护士长") != null && app.find("张伟") == null);
    }

    @Test
    public void theSideBarJumpsToTheFirstColleagueOfALetter() {
        // Twenty more colleagues, named surname plus 芳, with telephones 13700000010 to
        // 13700000029.
        String surnames = "白陈丁范高黄金孔马宁欧潘钱任孙唐王徐杨";
        for (int i = 0; i < surnames.length(); i++) {
            backend.call("POST", "group/employe/add", "{\"departmentId\":" + backend.departmentId(head) + ",\"realName\":\""
                    + surnames.charAt(i) + "芳\",\"telephone\":\"137000000" + (10 + i) + "\"}", "accessToken", head);
        }
        openContacts("13900000001", "secret1");
        View bar = app.find("sidrbar");
        // The bar's height is split into SideBar.b.length equal bands; 12.5 puts the touch in the
        // middle of the thirteenth band.
        float y = bar.getHeight() * 12.5f / SideBar.b.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Lets the list scroll before it is checked.
        app.settle();
        assertEquals("M", app.text("dialog"));
        ListView list = (ListView) app.find("nurselist");
        // After the jump, the top visible row is 马芳, the first colleague under M.
        assertEquals("马芳", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
    }
}
