/*
 * Builds one shared HttpUtils on first use with caching disabled, up to ten request threads, a
 * 10-second timeout, UTF-8 response text and no automatic retries; every caller of getInstance
 * gets the same object.
 */
package com.ixdetra.nursing.common;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;

/**
 * 全局共享的HttpUtils实例：不使用缓存，请求失败不重试。
 */
public class Client {
	public static HttpUtils mClient;
	HttpHandler<String> handler = null;

	public static HttpUtils getInstance() {
		if (mClient == null) {
			mClient = new HttpUtils();
			mClient.configDefaultHttpCacheExpiry(0);
			mClient.configCurrentHttpCacheExpiry(0);
			mClient.configRequestThreadPoolSize(10);
			mClient.configTimeout(10000);
			mClient.configResponseTextCharset("utf-8");
			DefaultHttpClient client = (DefaultHttpClient) mClient.getHttpClient();
			// Zero retries and no resending of already-sent requests, so a failed request fails
			// once.
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
		}
		return mClient;
	}

}
