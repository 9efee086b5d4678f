// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.http.client;

/** Only the nested method enum is used by the app; a method's name is its HTTP verb. */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST, DELETE
    }
}
