// Stand-in for Tencent XG push (com.tencent.android.tpush), an outside service no registry serves.
// It only keeps the debug switch so that the app runs; no push service is contacted.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static boolean debug;

    private XGPushConfig() {
    }

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }
}
