// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.http.callback.RequestCallBack):
// the callbacks of a request started by HttpUtils. They are called on the main thread, and never
// after the request's HttpHandler was cancelled.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    /**
     * Progress of a download whose size the server sends: total is that size in bytes, current
     * the bytes received so far. isUploading is false for downloads.
     */
    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
