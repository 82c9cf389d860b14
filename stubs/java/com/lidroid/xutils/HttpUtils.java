// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.HttpUtils): starts
// requests over HttpURLConnection on a background thread; the callbacks come on the main looper.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

public class HttpUtils {

    /** Sends the request; the body of the response is delivered as text (its charset, else UTF-8). */
    public HttpHandler<String> send(HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack) {
        HttpHandler<String> handler = new HttpHandler<String>(callBack);
        handler.start(method, url, params, null);
        return handler;
    }

    /**
     * GETs url into the file target (overwritten), with progress through onLoading.
     * Resuming and renaming are not supported: the only caller passes false for both.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        HttpHandler<File> handler = new HttpHandler<File>(callBack);
        handler.start(HttpMethod.GET, url, null, target);
        return handler;
    }
}
