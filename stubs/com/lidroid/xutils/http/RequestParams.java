// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Parameters of one request: query string parameters (URL-encoded in the charset, a null value
 * gives a bare name), headers, and a body: either a given entity or form parameters
 * (application/x-www-form-urlencoded in the charset). A given entity wins over form parameters.
 */
public class RequestParams {

    private String charset = "UTF-8";
    private final List<NameValuePair> queryStringParams = new ArrayList<NameValuePair>();
    private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();
    private final List<Header> headers = new ArrayList<Header>();
    private HttpEntity bodyEntity;

    public RequestParams() {
    }

    public RequestParams(String charset) {
        if (charset != null && charset.length() > 0) {
            this.charset = charset;
        }
    }

    public void addQueryStringParameter(String name, String value) {
        queryStringParams.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new BasicNameValuePair(name, value));
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
    }

    /** Replaces the first header of that name, or adds it. */
    public void setHeader(String name, String value) {
        for (int i = 0; i < headers.size(); i++) {
            if (headers.get(i).getName().equalsIgnoreCase(name)) {
                headers.set(i, new BasicHeader(name, value));
                return;
            }
        }
        headers.add(new BasicHeader(name, value));
    }

    public void setContentType(String contentType) {
        setHeader("Content-Type", contentType);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
        bodyParams.clear();
    }

    /** The url with the query string parameters appended. */
    String buildUrl(String url) throws UnsupportedEncodingException {
        if (queryStringParams.isEmpty()) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append(url.indexOf('?') < 0 ? '?' : '&');
        for (int i = 0; i < queryStringParams.size(); i++) {
            NameValuePair p = queryStringParams.get(i);
            if (i > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(p.getName(), charset));
            if (p.getValue() != null) {
                sb.append('=').append(URLEncoder.encode(p.getValue(), charset));
            }
        }
        return sb.toString();
    }

    HttpEntity getEntity() throws UnsupportedEncodingException {
        if (bodyEntity != null) {
            return bodyEntity;
        }
        if (!bodyParams.isEmpty()) {
            return new UrlEncodedFormEntity(bodyParams, charset);
        }
        return null;
    }

    List<Header> getHeaders() {
        return headers;
    }
}
