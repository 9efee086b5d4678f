/*
 * Bare instrumentation test case that runs against the plain Android Application class.
 */
package com.ixdetra.nursing;

import android.app.Application;
import android.test.ApplicationTestCase;

public class ApplicationTest extends ApplicationTestCase<Application> {
    public ApplicationTest() {
        super(Application.class);
    }
}
