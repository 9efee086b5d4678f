// Stand-in for Tencent XG push (com.tencent.android.tpush), an outside service no registry serves.
// Registration is fire-and-forget in the app; this stand-in contacts no push service and only logs
// the account when debugging is on.
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

    private XGPushManager() {
    }

    public static void registerPush(Context context, String account) {
        if (XGPushConfig.debug) {
            Log.d("XGPush", "registerPush account=" + account + " (no push service in this build)");
        }
    }
}
