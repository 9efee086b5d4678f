// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;

/**
 * One request, run on a worker thread of HttpUtils. Callbacks go to the main looper, in the order
 * onStart, onLoading (downloads), then onSuccess (status below 300) or onFailure (other status,
 * with an HttpException carrying the code, or any error while sending).
 */
public class HttpHandler<T> implements Runnable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final long LOADING_INTERVAL_MS = 1000;

    private final HttpClient client;
    private final HttpContext sharedContext;
    private final HttpRequest.HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final RequestCallBack<T> callback;
    private final String charset;
    private final String target;
    private final boolean autoResume;

    private volatile HttpRequestBase request;
    private volatile boolean cancelled;
    private boolean finished;

    /** Used by HttpUtils; target is null for a plain request, else the file a download writes. */
    public HttpHandler(HttpClient client, HttpContext sharedContext, HttpRequest.HttpMethod method, String url,
                       RequestParams params, RequestCallBack<T> callback, String charset, String target,
                       boolean autoResume) {
        this.client = client;
        this.sharedContext = sharedContext;
        this.method = method;
        this.url = url;
        this.params = params;
        this.callback = callback;
        this.charset = charset;
        this.target = target;
        this.autoResume = autoResume;
    }

    /** Aborts the request; onCancelled is called at once and no other callback follows. */
    public void cancel() {
        if (cancelled || finished) {
            return;
        }
        cancelled = true;
        HttpRequestBase r = request;
        if (r != null) {
            r.abort();
        }
        if (callback != null) {
            callback.onCancelled();
        }
    }

    @Override
    public void run() {
        deliver(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        }, false);
        HttpResponse response = null;
        try {
            HttpRequestBase req = buildRequest();
            File file = target == null ? null : new File(target);
            long existing = 0;
            if (file != null && autoResume && file.isFile()) {
                existing = file.length();
                req.setHeader("Range", "bytes=" + existing + "-");
            }
            request = req;
            if (cancelled) {
                return;
            }
            // The request is sent once. xUtils 2.x can resend a failed request through its retry
            // handler, and this stub has no such handler.
            response = client.execute(req, new BasicHttpContext(sharedContext));
            StatusLine status = response.getStatusLine();
            int code = status.getStatusCode();
            if (code < 300) {
                Object result;
                if (file == null) {
                    result = readText(response.getEntity());
                } else {
                    result = writeFile(response, file, code == 206 ? existing : 0);
                }
                // resultFormCache is always false here because this stub never answers from a
                // cache. xUtils 2.x can return a cached GET result, with the flag set to true.
                @SuppressWarnings("unchecked")
                final ResponseInfo<T> info = new ResponseInfo<T>(response, (T) result, false);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(info);
                    }
                }, true);
            } else {
                EntityUtils.consume(response.getEntity());
                final String reason = status.getReasonPhrase();
                final HttpException error = new HttpException(code, reason);
                deliver(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(error, reason);
                    }
                }, true);
            }
        } catch (Throwable e) {
            if (cancelled) {
                return;
            }
            final HttpException error = new HttpException(e);
            deliver(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(error, error.getMessage());
                }
            }, true);
        }
    }

    private HttpRequestBase buildRequest() throws Exception {
        String fullUrl = url;
        HttpEntity entity = null;
        if (params != null) {
            fullUrl = params.buildUrl(url);
            entity = params.getEntity();
        }
        final String name = method.name();
        HttpRequestBase req;
        if (entity != null) {
            HttpEntityEnclosingRequestBase withBody = new HttpEntityEnclosingRequestBase() {
                @Override
                public String getMethod() {
                    return name;
                }
            };
            withBody.setEntity(entity);
            req = withBody;
        } else {
            req = new HttpRequestBase() {
                @Override
                public String getMethod() {
                    return name;
                }
            };
        }
        req.setURI(new URI(fullUrl));
        if (params != null) {
            for (Header h : params.getHeaders()) {
                req.addHeader(h);
            }
        }
        return req;
    }

    /** The body's lines joined by '\n' and trimmed; null without a body. */
    private String readText(HttpEntity entity) throws Exception {
        if (entity == null) {
            return null;
        }
        InputStream in = entity.getContent();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            return sb.toString().trim();
        } finally {
            in.close();
        }
    }

    /** Writes the body to the file (appending after offset bytes for a resumed download). */
    private File writeFile(HttpResponse response, File file, long offset) throws Exception {
        HttpEntity entity = response.getEntity();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        long length = entity == null ? 0 : entity.getContentLength();
        long total = length < 0 ? -1 : offset + length;
        long current = offset;
        loading(total < 0 ? current : total, current);
        long last = System.currentTimeMillis();
        if (entity != null) {
            InputStream in = entity.getContent();
            OutputStream out = new FileOutputStream(file, offset > 0);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (cancelled) {
                        return file;
                    }
                    out.write(buf, 0, n);
                    current += n;
                    long now = System.currentTimeMillis();
                    if (now - last >= LOADING_INTERVAL_MS) {
                        last = now;
                        loading(total < 0 ? current + 1 : total, current);
                    }
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
        }
        loading(total < 0 ? current : total, current);
        return file;
    }

    private void loading(final long total, final long current) {
        deliver(new Runnable() {
            @Override
            public void run() {
                // isUploading is always false, so only download progress is reported. xUtils 2.x
                // also reports the progress of uploading a request body, passing true.
                callback.onLoading(total, current, false);
            }
        }, false);
    }

    private void deliver(final Runnable r, final boolean last) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled || finished) {
                    return;
                }
                if (last) {
                    finished = true;
                }
                r.run();
            }
        });
    }
}
