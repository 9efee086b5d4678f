package com.ixdetra.nursing.ui.mainmenu;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.AppTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The main screen registers the user with the push service under the alias id_<user id>. */
public class PushRegistrationTest extends AppTest {

    @Test
    public void theMainScreenRegistersTheUsersAlias() {
        int id = backend.register("13800000002", "secret2", "王护士");
        logIn("13800000002", "secret2");
        assertEquals(1, ShadowLog.getLogsForTag("XGPush").size());
        assertEquals("registerPush account=id_" + id + " (no push service in this build)", ShadowLog.getLogsForTag("XGPush").get(0).msg);
    }
}
