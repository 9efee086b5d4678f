package com.ixdetra.nursing.ui.mainmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;

import com.ixdetra.nursing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main screen asks the update service at its start and offers a newer version. */
public class UpdateAtStartTest extends AppTest {

    private void publishAndLogIn() {
        backend.register("13800000002", "secret2", "王护士");
        // a package that is not signed as the installed app is
        server.publishVersion(2, "2.0", "排班导出", new byte[4096]);
        logIn("13800000002", "secret2");
    }


    @Test
    public void aNewerVersionIsOfferedAndDownloaded() {
        publishAndLogIn();
        assertEquals("有新版本，是否更新?1.0->2.0\n排班导出", app.text("message"));
        app.click("确定");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(4096, progress.getProgress());
        assertEquals(4096, progress.getMax());
        // the app's signature check refuses the download and sends the user to the browser instead
        assertEquals("下载出错,浏览器重新下载", app.latestToast());
        Intent browser = app.hostIntents().get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/fir/apk", browser.getDataString());
    }

    @Test
    public void declinedTheUpdateLeavesTheMainScreen() {
        publishAndLogIn();
        app.click("取消");
        assertNull(app.find("message"));
        assertTrue(app.hostIntents().isEmpty());
        assertEquals(NA_MainActivity.class, app.activity().getClass());
    }

    @Test
    public void anUpToDateAppOffersNothing() {
        backend.register("13800000002", "secret2", "王护士");
        logIn("13800000002", "secret2");
        assertEquals(NA_MainActivity.class, app.activity().getClass());
        assertNull(app.find("message"));
    }
}
