// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * Callbacks of one request, all delivered on the main thread after send() returns:
 * onStart, onLoading (downloads), then exactly one of onSuccess / onFailure, or onCancelled.
 */
public abstract class RequestCallBack<T> {

    public RequestCallBack() {
    }

    public void onStart() {
    }

    public void onCancelled() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
