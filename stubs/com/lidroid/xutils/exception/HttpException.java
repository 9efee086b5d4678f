// Stand-in for xUtils 2.x (com.lidroid.xutils), which no registry serves; written from the app's callers.
package com.lidroid.xutils.exception;

/** A failed request: the HTTP status code for a non-2xx answer, or the error met while sending as its cause. */
public class HttpException extends BaseException {

    private int exceptionCode;

    public HttpException(Throwable throwable) {
        super(throwable);
    }

    public HttpException(int exceptionCode, String detailMessage) {
        super(detailMessage);
        this.exceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return exceptionCode;
    }
}
