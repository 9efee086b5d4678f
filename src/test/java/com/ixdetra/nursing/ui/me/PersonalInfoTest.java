/*
 * Edits the logged-in nurse's profile through the personal info screens and checks the result in
 * up to three places: the screen, the user cached in the application context, and a fresh login to
 * the server. openPersonalInfo registers a nurse, logs her in and opens the info screen that both
 * tests start from.
 */
package com.ixdetra.nursing.ui.me;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;
import com.ixdetra.nursing.common.AppContext;

import org.json.JSONObject;
import org.junit.Test;

/** Personal data, from the "me" tab. */
public class PersonalInfoTest extends AppTest {

    private void openPersonalInfo() {
        backend.register("13800000002", "secret2", "王护士");
        logIn("13800000002", "secret2");
        app.click("tab4");
        app.click("rl_me_info");
    }


    @Test
    public void theEmailIsSavedOnTheServerAndInTheCachedUser() throws Exception {
        openPersonalInfo();
        assertEquals("王护士", app.text("tv_personal_name"));
        app.click("email_setting");
        app.type("info_item_tv", "wang@example.com");
        app.click("top_right");
        assertEquals("修改成功", app.latestToast());
        assertEquals(NA_PersonalInfoActivity.class, app.activity().getClass());
        assertEquals("wang@example.com", app.text("tv_email"));
        assertEquals("wang@example.com", ((AppContext) app.app).getUserBean().getEmail());
        // A fresh login returns the user as the server stored it, so this shows the save went
        // beyond the local cache.
        JSONObject user = backend.object("POST", "power/user/login", null, "name", "13800000002", "password", "secret2").getJSONObject("user");
        assertEquals("wang@example.com", user.getString("email"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        openPersonalInfo();
        app.click("image_personal_head_setting");
        assertEquals("王护士", app.text("info_item_tv"));
        // Clears the name field with its eliminate button, so the save is attempted with an empty
        // value.
        app.click("img_info_eliminate");
        app.click("top_right");
        assertEquals("不能为空", app.latestToast());
        // The refused save keeps the user on the item editor, and the nickName on the server stays
        // unchanged.
        assertEquals(NA_PersonalInfoItemActivity.class, app.activity().getClass());
        JSONObject user = backend.object("POST", "power/user/login", null, "name", "13800000002", "password", "secret2").getJSONObject("user");
        assertEquals("王护士", user.getString("nickName"));
    }
}
