package com.ixdetra.nursing.ui.mainmenu;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A Handler that holds its callback (an activity) weakly, so a delayed message does not keep a
 * closed screen alive. Messages arriving after the callback is gone are dropped.
 */
public class WeakRefHander extends Handler {

    private final WeakReference<Handler.Callback> mRef;

    public WeakRefHander(Handler.Callback callback) {
        mRef = new WeakReference<Handler.Callback>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        Handler.Callback callback = mRef.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public void start(int what, long delayMillis) {
        sendEmptyMessageDelayed(what, delayMillis);
    }
}
