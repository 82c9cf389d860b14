// A small stand-in for xUtils 2's class of this name (com.lidroid.xutils.http.HttpHandler):
// one running request of HttpUtils, over HttpURLConnection on a background thread, whose
// callbacks are posted to the main looper. cancel(...) stops it; a cancelled handler delivers
// nothing.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each start() runs one request on a shared pool of daemon threads and posts one onSuccess or
 * onFailure to the main looper. It never calls onStart, unlike xUtils 2's handler, which calls the
 * callback's onStart before the request goes out.
 */
public class HttpHandler<T> {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;
    /**
     * This interval is fixed here. xUtils 2 instead takes it from the callback's rate, which is
     * 1000 ms unless the callback sets another.
     */
    private static final long LOADING_INTERVAL = 200; // ms between two onLoading calls

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtils");
            t.setDaemon(true);
            return t;
        }
    });

    /** Requests started whose callback is not yet posted (the test host waits for none). */
    private static final AtomicInteger RUNNING = new AtomicInteger();

    private final RequestCallBack<T> callBack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    /** Used by HttpUtils; the request starts with start(...). */
    public HttpHandler(RequestCallBack<T> callBack) {
        this.callBack = callBack;
    }

    /**
     * Used by HttpUtils: runs the request in the background. With target == null the result is
     * the body as a String, else the body is written to the file target and the result is that File.
     */
    public void start(final HttpMethod method, final String url, final RequestParams params, final String target) {
        RUNNING.incrementAndGet();
        EXECUTOR.execute(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                try {
                    Object result = execute(method, url, params == null ? new RequestParams() : params, target);
                    deliverSuccess((T) result);
                } catch (HttpException e) {
                    deliverFailure(e);
                } catch (IOException e) {
                    deliverFailure(new HttpException(e));
                } catch (RuntimeException e) { // e.g. a malformed URL
                    deliverFailure(new HttpException(e));
                } finally {
                    connection = null;
                    RUNNING.decrementAndGet();
                }
            }
        });
    }

    /** The number of requests started whose callback is not yet posted to the main looper. */
    public static int running() {
        return RUNNING.get();
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        HttpURLConnection c = connection;
        if (mayInterruptIfRunning && c != null) {
            c.disconnect();
        }
    }

    private Object execute(HttpMethod method, String url, RequestParams params, String target)
            throws IOException, HttpException {
        StringBuilder query = new StringBuilder();
        appendForm(query, params.getQueryParams());
        String fullUrl = url;
        if (query.length() > 0) {
            fullUrl += (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        if (cancelled) {
            return null;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl).openConnection();
        connection = conn;
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod(method.name());
        if (method == HttpMethod.POST) {
            writeBody(conn, params.getBodyParams());
        }
        int status = conn.getResponseCode();
        if (status < 200 || status >= 300) {
            String message = "HTTP " + status + " " + conn.getResponseMessage() + " for " + url;
            conn.disconnect();
            throw new HttpException(message);
        }
        InputStream in = conn.getInputStream();
        try {
            if (target == null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                copy(in, out, -1);
                return out.toString(charsetOf(conn.getContentType()));
            }
            File file = new File(target);
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out, conn.getContentLengthLong());
            } finally {
                out.close();
            }
            return file;
        } finally {
            in.close();
            conn.disconnect();
        }
    }

    /**
     * The body is written with no onLoading calls, so upload progress is never reported. xUtils 2
     * reports upload progress through onLoading with isUploading set to true.
     */
    private static void writeBody(HttpURLConnection conn, List<Object[]> body) throws IOException {
        boolean multipart = false;
        for (Object[] p : body) {
            multipart |= p[1] instanceof File;
        }
        conn.setDoOutput(true);
        if (!multipart) {
            StringBuilder form = new StringBuilder();
            for (Object[] p : body) {
                appendPair(form, (String) p[0], (String) p[1]);
            }
            byte[] bytes = form.toString().getBytes("UTF-8");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            return;
        }
        String boundary = "----xutils" + UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        conn.setChunkedStreamingMode(0);
        OutputStream out = conn.getOutputStream();
        for (Object[] p : body) {
            String name = ((String) p[0]).replace("\"", "%22");
            StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n");
            if (p[1] instanceof File) {
                File file = (File) p[1];
                String type = URLConnection.guessContentTypeFromName(file.getName());
                head.append("Content-Disposition: form-data; name=\"").append(name)
                        .append("\"; filename=\"").append(file.getName().replace("\"", "%22")).append("\"\r\n")
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type)
                        .append("\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            } else {
                head.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n")
                        .append("Content-Type: text/plain; charset=UTF-8\r\n\r\n");
                out.write(head.toString().getBytes("UTF-8"));
                out.write(String.valueOf(p[1]).getBytes("UTF-8"));
            }
            out.write("\r\n".getBytes("UTF-8"));
        }
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        out.close();
    }

    private static void appendForm(StringBuilder sb, List<String[]> pairs) throws IOException {
        for (String[] p : pairs) {
            appendPair(sb, p[0], p[1]);
        }
    }

    private static void appendPair(StringBuilder sb, String name, String value) throws IOException {
        if (sb.length() > 0) {
            sb.append('&');
        }
        sb.append(URLEncoder.encode(name, "UTF-8")).append('=')
                .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
    }

    private static String charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    return part.substring(8).replace("\"", "").trim();
                }
            }
        }
        return "UTF-8";
    }

    /** Copies the body; with total > 0 (a download of known size) reports progress through onLoading. */
    private void copy(InputStream in, OutputStream out, long total) throws IOException {
        byte[] buf = new byte[8192];
        long current = 0;
        long lastReport = 0;
        for (int n; (n = in.read(buf)) != -1; ) {
            if (cancelled) {
                return;
            }
            out.write(buf, 0, n);
            current += n;
            long now = System.currentTimeMillis();
            if (total > 0 && now - lastReport >= LOADING_INTERVAL) {
                lastReport = now;
                deliverLoading(total, current);
            }
        }
        if (total > 0) {
            deliverLoading(total, current);
        }
    }

    private void deliverLoading(final long total, final long current) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callBack.onLoading(total, current, false);
                }
            }
        });
    }

    private void deliverSuccess(final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callBack.onSuccess(new ResponseInfo<T>(result));
                }
            }
        });
    }

    private void deliverFailure(final HttpException error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    callBack.onFailure(error, error.getMessage());
                }
            }
        });
    }
}
