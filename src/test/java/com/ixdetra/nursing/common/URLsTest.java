/*
 * Checks how URLs stores a server address and builds request URLs from it, using Robolectric's
 * application context.
 */
package com.ixdetra.nursing.common;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class URLsTest {

    @Test
    public void theSavedServerAddressIsTheOneRequestsGoTo() {
        Context context = RuntimeEnvironment.getApplication();
        URLs.saveServerAdd(context, "127.0.0.1:8181");
        assertEquals("http://127.0.0.1:8181/", URLs.getServerAdd(context));
        assertEquals("http://127.0.0.1:8181/power/user/login", URLs.HOST_LOGIN(context));
    }

    @Test
    public void anHttpsServerAddressIsKeptAsTyped() {
        Context context = RuntimeEnvironment.getApplication();
        // An address typed with a scheme keeps it; only the trailing "/" is added.
        URLs.saveServerAdd(context, "https://example.org:8443");
        assertEquals("https://example.org:8443/", URLs.getServerAdd(context));
    }
}
