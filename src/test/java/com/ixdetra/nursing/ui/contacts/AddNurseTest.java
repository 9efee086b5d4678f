/*
 * Tests the three ways a head nurse adds staff from the contacts tab. Each test starts with a
 * department that already lists 张伟, so adding that number again counts as a duplicate. staff()
 * reads the server's employee list as JSON text, and the tests search it to check what was stored.
 */
package com.ixdetra.nursing.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;
import android.widget.TextView;

import com.ixdetra.nursing.AppTest;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** The head nurse adds nurses by hand, from the phone's address book and by QR code. */
@Config(qualifiers = "w360dp-h800dp")
public class AddNurseTest extends AppTest {

    private String head;

    @Before
    public void department() {
        // 张伟 is added without registering, before login, so the list the app loads already has
        // him.
        head = backend.headNurse("13900000001", "secret1", "李护士长", "外科");
        backend.call("POST", "group/employe/add", "{\"departmentId\":" + backend.departmentId(head)
                + ",\"realName\":\"张伟\",\"telephone\":\"13800000011\"}", "accessToken", head);
        logIn("13900000001", "secret1");
        app.click("tab3");
    }

    private String staff() {
        JSONArray all = backend.array("q/department/employes", head, "departmentId", String.valueOf(backend.departmentId(head)));
        return all.toString();
    }

    @Test
    public void aNurseAddedByHandJoinsTheList() {
        app.click("rl_addbyhandle");
        app.type("et_name", "周洁");
        // The stored number in the check below is 13800000021, with the +86 prefix, spaces and
        // dashes removed.
        app.type("et_mobile", "+86 138-0000-0021");
        app.click("保存");
        assertEquals("添加成功!", app.latestToast());
        assertNotNull(app.find("周洁"));
        assertTrue(staff().contains("\"realName\":\"周洁\",\"telephone\":\"13800000021\""));
    }

    @Test
    public void addingByHandChecksNameNumberAndDuplicates() {
        app.click("rl_addbyhandle");
        app.type("et_mobile", "13800000022");
        app.click("保存");
        // An empty name is reported on the field itself, and the save does not go ahead.
        assertEquals("姓名不能为空", String.valueOf(((TextView) app.find("et_name")).getError()));
        app.type("et_name", "周洁");
        app.type("et_mobile", "13800000011");
        app.click("保存");
        assertNotNull(app.find("该用户已在联系人列表中，不能重复添加!"));
        app.click("知道了");
        // The number is normalised before the duplicate check, so this form still matches 张伟's
        // 13800000011.
        app.type("et_mobile", "+86 138-0000-0011"); // the same number with prefix, spaces and dashes
        app.click("保存");
        assertNotNull(app.find("该用户已在联系人列表中，不能重复添加!"));
        app.click("知道了");
        app.type("et_mobile", "138-abc");
        app.click("保存");
        assertEquals("联系人号码格式不对，请在手机通讯录中修改。", app.latestToast());
        // None of the rejected attempts reached the server.
        assertTrue(!staff().contains("周洁"));
    }

    @Test
    public void checkedContactsOfTheAddressBookAreAdded() {
        // 张伟 is already staff; 孙丽, 周洁 and 钱芳 are the contacts checked below.
        app.contact("张伟", "138 0000 0011");
        app.contact("孙丽", "13800000031");
        app.contact("周洁", "+86 138-0000-0032");
        app.contact("钱芳", "0571-8888-0033"); // a landline keeps its leading zero
        app.click("rl_addbycontacts");
        // Confirming with nothing checked brings up a dialog, and 确认 closes it.
        app.click("确定");
        assertNotNull(app.find("没有选中任何记录"));
        app.click("确认");
        app.click("孙丽");
        app.click("周洁");
        app.click("钱芳");
        app.click("确定");
        // The completion toast is checked only after this wait.
        app.waitFor(Duration.ofSeconds(1));
        assertEquals("添加完成!", app.latestToast());
        assertNotNull(app.find("孙丽"));
        assertTrue(staff().contains("\"telephone\":\"13800000031\"") && staff().contains("\"telephone\":\"13800000032\""));
        // The landline keeps its area code's leading zero and loses only its dashes.
        assertTrue(staff().contains("\"telephone\":\"057188880033\""));
    }

    @Test
    public void theQrCodeScreenShowsTheCodeAndStaysOpenOnSave() {
        app.click("rl_addbyQrCode");
        assertNotNull(((ImageView) app.find("iv_qrcode")).getDrawable());
        // Saving leaves the QR screen open with its code still showing.
        app.click("保存");
        assertNotNull(app.find("iv_qrcode"));
    }
}
