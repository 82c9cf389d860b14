// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.http.ResponseInfo):
// the outcome of a successful request, handed to RequestCallBack.onSuccess.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    /** The response body as text (HttpUtils.send) or the written file (HttpUtils.download). */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
