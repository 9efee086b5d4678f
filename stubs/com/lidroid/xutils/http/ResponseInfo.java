// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.http;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;

/** The answer handed to onSuccess: the body (String) or the downloaded File, and the status line. */
public final class ResponseInfo<T> {

    public T result;
    public final boolean resultFormCache;
    public final int statusCode;
    public final String reasonPhrase;

    public ResponseInfo(HttpResponse response, T result, boolean resultFormCache) {
        this.result = result;
        this.resultFormCache = resultFormCache;
        StatusLine status = response == null ? null : response.getStatusLine();
        this.statusCode = status == null ? 0 : status.getStatusCode();
        this.reasonPhrase = status == null ? null : status.getReasonPhrase();
    }
}
