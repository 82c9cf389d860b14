package com.tordavo.todayfocus.util.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.util.L;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/**
 * The app's requests to its backend. GET sends the params as a query string, POST as a form
 * (multipart when a value is a File); null values are left out. The handler is called on the
 * main thread; a request whose returned handler was cancelled calls nothing.
 * <p>
 * When the Java system property {@value #SERVER_PROPERTY} is set (e.g. http://127.0.0.1:8089),
 * the scheme://host[:port] of every URL is replaced with its value.
 */
public class HttpUtil {
    public static final String SERVER_PROPERTY = "todayfocus.server";

    public static HttpHandler<String> get(Context context, String url, Map<String, ?> params,
                                          HttpResponseHandler handler) {
        return send(context, HttpMethod.GET, url, params, handler, null);
    }

    public static HttpHandler<String> post(Context context, String url, Map<String, ?> params,
                                           HttpResponseHandler handler) {
        return send(context, HttpMethod.POST, url, params, handler, null);
    }

    /** Shows a progress dialog with loadingMsg while the request runs; backing out of it cancels the request. */
    public static HttpHandler<String> post(Context context, String url, Map<String, ?> params,
                                           HttpResponseHandler handler, String loadingMsg) {
        return send(context, HttpMethod.POST, url, params, handler, loadingMsg == null ? "" : loadingMsg);
    }

    /**
     * For a network error (no response from the server) shows a toast saying so and returns true;
     * for any other error shows nothing and returns false, so the caller can show its own message.
     */
    public static boolean hasShowErrorToast(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof IOException) {
                Context context = MyApplication.getInstance();
                if (context == null) {
                    return false;
                }
                Toast.makeText(context, "网络连接失败，请检查网络", Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    private static HttpHandler<String> send(Context context, HttpMethod method, String url, Map<String, ?> params,
                                            final HttpResponseHandler handler, String loadingMsg) {
        RequestParams requestParams = new RequestParams();
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    continue;
                }
                if (method == HttpMethod.GET) {
                    requestParams.addQueryStringParameter(entry.getKey(), String.valueOf(value));
                } else if (value instanceof File) {
                    requestParams.addBodyParameter(entry.getKey(), (File) value);
                } else {
                    requestParams.addBodyParameter(entry.getKey(), String.valueOf(value));
                }
            }
        }
        final ProgressDialog dialog = loadingMsg == null ? null : new ProgressDialog(context);
        final HttpHandler<String> httpHandler = new HttpUtils().send(method, serverUrl(url), requestParams,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismiss(dialog);
                        try {
                            handler.onSuccess(responseInfo.result);
                        } catch (Exception e) {
                            L.e(e);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        dismiss(dialog);
                        handler.onFailure(error);
                    }
                });
        if (dialog != null) {
            dialog.setMessage(loadingMsg);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    httpHandler.cancel(true);
                }
            });
            dialog.show();
        }
        return httpHandler;
    }

    private static void dismiss(ProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) { // its window already went with the activity
                L.e(e);
            }
        }
    }

    /** url with its scheme://host[:port] replaced by the value of SERVER_PROPERTY, when that is set. */
    static String serverUrl(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        int hostStart = url == null ? -1 : url.indexOf("://");
        if (server == null || server.length() == 0 || hostStart < 0) {
            return url;
        }
        int rest = url.length();
        for (char c : new char[] {'/', '?', '#'}) {
            int i = url.indexOf(c, hostStart + 3);
            if (i >= 0 && i < rest) {
                rest = i;
            }
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(rest);
    }
}
