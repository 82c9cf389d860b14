// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.exception.HttpException):
// a request that failed, either with no response (the cause is the IOException) or with an HTTP
// status outside 2xx (no cause).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause);
    }
}
