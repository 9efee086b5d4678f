/*
 * Drives the older screens from the home screen's message button into the message hub. It then
 * checks that each of the hub's two entries opens its own screen.
 */
package com.ixdetra.nursing.ui.mymessage;

import static org.junit.Assert.assertEquals;

import com.ixdetra.nursing.ui.login.OldScreensTest;

import org.junit.Test;

/** The older message hub, on to the system messages and the swap approvals. */
public class NA_MainMessageTest extends OldScreensTest {

    @Test
    public void theHomeLeadsToTheHubAndOnToSystemMessagesAndApprovals() {
        department();
        webLogIn(NURSE, PASSWORD);
        app.click("imgbtn_msg");
        assertEquals(NA_MainMessage.class, app.activity().getClass());
        app.click("lly_system_message");
        assertEquals(TA_SystemMessages.class, app.activity().getClass());
        // Back must return to the hub, or the approvals entry clicked next would not be found.
        app.back();
        assertEquals(NA_MainMessage.class, app.activity().getClass());
        app.click("lly_approv_message");
        assertEquals(TA_ApproveMessage.class, app.activity().getClass());
    }
}
