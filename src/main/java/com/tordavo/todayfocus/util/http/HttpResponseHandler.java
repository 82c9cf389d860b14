package com.tordavo.todayfocus.util.http;

import com.tordavo.todayfocus.util.L;

/**
 * The callbacks of a request made with HttpUtil, called on the main thread.
 */
public abstract class HttpResponseHandler {

    /**
     * The response body. An exception thrown here is caught and logged by HttpUtil; it does not
     * lead to onFailure.
     */
    public abstract void onSuccess(String result) throws Exception;

    /**
     * No response (network error, see HttpUtil.hasShowErrorToast) or an HTTP status outside 2xx.
     * By default only logs the error.
     */
    public void onFailure(Throwable error) {
        L.e(error);
    }
}
