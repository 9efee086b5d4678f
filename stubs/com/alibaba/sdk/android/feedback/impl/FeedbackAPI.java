// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback), an outside service no
// registry serves. It lets the app run: init keeps nothing and the feedback screen is not available,
// which is logged.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.util.Log;

public class FeedbackAPI {

    private static final String TAG = "FeedbackAPI";

    private FeedbackAPI() {
    }

    public static void init(Application application, String appKey) {
        Log.d(TAG, "init (no feedback service in this build)");
    }

    public static void openFeedbackActivity() {
        Log.i(TAG, "openFeedbackActivity: no feedback service in this build");
    }
}
