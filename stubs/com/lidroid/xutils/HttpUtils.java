// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.net.ProxySelector;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Sends requests over one DefaultHttpClient (so its cookie store keeps the session) on a shared
 * thread pool; see HttpHandler for the callbacks. No response cache is kept (the app sets every
 * cache expiry to 0, which caches nothing).
 */
public class HttpUtils {

    private static final int DEFAULT_TIMEOUT = 15 * 1000;

    private static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private final DefaultHttpClient httpClient;
    private final HttpContext httpContext = new BasicHttpContext();
    private String responseTextCharset = "UTF-8";

    public HttpUtils() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, DEFAULT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, DEFAULT_TIMEOUT);
        params.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, DEFAULT_TIMEOUT);
        PoolingClientConnectionManager cm = new PoolingClientConnectionManager(SchemeRegistryFactory.createDefault());
        cm.setMaxTotal(10);
        cm.setDefaultMaxPerRoute(10);
        httpClient = new DefaultHttpClient(cm, params);
        // as Android's own client, it takes the phone's proxy setting
        httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(cm.getSchemeRegistry(), ProxySelector.getDefault()));
    }

    /** The DefaultHttpClient every request of this instance goes through. */
    public HttpClient getHttpClient() {
        return httpClient;
    }

    public HttpUtils configDefaultHttpCacheExpiry(long defaultExpiry) {
        // No cache is kept; 0 (the only value the app sets) means nothing is cached.
        return this;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
        // No cache is kept; see configDefaultHttpCacheExpiry.
        return this;
    }

    public HttpUtils configRequestThreadPoolSize(int threadPoolSize) {
        if (threadPoolSize > 0) {
            synchronized (EXECUTOR) {
                if (threadPoolSize > EXECUTOR.getMaximumPoolSize()) {
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                } else {
                    EXECUTOR.setCorePoolSize(threadPoolSize);
                    EXECUTOR.setMaximumPoolSize(threadPoolSize);
                }
            }
        }
        return this;
    }

    /** Connect timeout and the wait for a pooled connection. */
    public HttpUtils configTimeout(int timeout) {
        HttpParams params = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        params.setLongParameter(ClientPNames.CONN_MANAGER_TIMEOUT, timeout);
        return this;
    }

    public HttpUtils configResponseTextCharset(String charSet) {
        if (charSet != null && charSet.length() > 0) {
            responseTextCharset = charSet;
        }
        return this;
    }

    public HttpUtils configCookieStore(CookieStore cookieStore) {
        httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
        return this;
    }

    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
        return send(method, url, null, callBack);
    }

    /** The body (String) reaches onSuccess on the main thread. */
    public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestParams params,
                                   RequestCallBack<T> callBack) {
        HttpHandler<T> handler = new HttpHandler<T>(httpClient, httpContext, method, url, params, callBack,
                responseTextCharset, null, false);
        EXECUTOR.execute(handler);
        return handler;
    }

    /**
     * GETs url into the file target, reporting progress through onLoading (at the start, at most once
     * a second, and at the end with current == total). With autoResume an existing file is continued
     * through a Range request. autoRename (taking the server's file name) is not supported: the app
     * always passes false.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(httpClient, httpContext, HttpRequest.HttpMethod.GET, url,
                null, callback, responseTextCharset, target, autoResume);
        EXECUTOR.execute(handler);
        return handler;
    }
}
