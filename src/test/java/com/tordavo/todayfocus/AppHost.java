package com.tordavo.todayfocus;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lidroid.xutils.http.HttpHandler;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.stubserver.StubServer;
import com.tordavo.todayfocus.util.JsonUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of every test: the stub server on a free port, the app pointed at it, and the
 * waits that a device gives for free (requests finish, their callbacks run on the main looper).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    protected static String server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start();
        System.setProperty("todayfocus.server", server);
    }

    @Before
    public void resetServer() {
        StubServer.reset();
        System.setProperty("todayfocus.server", server); // also after a test that went offline
    }

    /**
     * A device runs each start in a new process; Robolectric keeps the app's statics between tests, so
     * MyApplication.getInstance() would still be the first test's app (its settings and user).
     */
    @Before
    public void freshApp() throws Exception {
        Field instance = MyApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, RuntimeEnvironment.getApplication());
    }

    /** Signs the seed's user in on the server and keeps it in the app, as the login page does. */
    public static User signIn() {
        JsonObject reply = call("user/login", "username=demo&password=123456");
        User user = JsonUtil.toBean(reply.get("data").toString(), User.class);
        MyApplication.getInstance().setUser(user);
        return user;
    }

    /** Sends a form to the stub server, as another client would; returns its reply. */
    public static JsonObject call(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server + "/api4/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until no request is running and the main looper has run everything due. */
    public static void settle() {
        long end = System.currentTimeMillis() + 15000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
            // a request that ended meanwhile has posted its callback (which may start the next one)
            quiet = requestRunning() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean requestRunning() {
        return HttpHandler.running() > 0;
    }

    /** Creates and shows the activity that {@code from} started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("nothing was started from " + from.getClass().getSimpleName());
        }
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Creates and shows an activity, then waits for its requests. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** The texts a person sees in the view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
