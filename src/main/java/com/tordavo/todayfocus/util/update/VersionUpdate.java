/*
 * Runs the non-interactive version check and offers a once-a-day gate through shouldUpdate and
 * saveUpdateTime. It posts the installed version code to the same endpoint UpdateDialog uses. The
 * reply either opens an optional UpdateDialog or, when a Listener is supplied, reports the outcome
 * through it. A reply handled without an exception records the check time that shouldUpdate later
 * compares against.
 */
package com.tordavo.todayfocus.util.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description:APP版本检测更新类
 * @File: VersionUpdate.java
 */
public class VersionUpdate {
    public static final String CHECK_INTERVAL = "check_interval";
    /**
     * Set on each checkUpdate call and read by VersionHandler when it reports a new version to a
     * listener.
     */
    private static MyApplication instance;

    private VersionUpdate() {
    }

    public static boolean shouldUpdate(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(CHECK_INTERVAL, Context.MODE_PRIVATE);
        long lastUpdateTime = prefs.getLong(CHECK_INTERVAL, 0);

        long curTime = System.currentTimeMillis();
        long interval = curTime - lastUpdateTime;
        // 距离上次检测更新大于一天,则去检测更新
        return interval > 24 * 3600 * 1000;
    }

    public static void saveUpdateTime(Context ctx) {
        // 记录检测更新的时间点
        SharedPreferences prefs = ctx.getSharedPreferences(CHECK_INTERVAL, Context.MODE_PRIVATE);
        // Called by VersionHandler after any reply handled without an exception, whatever its
        // status.
        prefs.edit().putLong(CHECK_INTERVAL, System.currentTimeMillis()).commit();
    }

    public static void checkUpdate(Context ctx) {
        instance = MyApplication.getInstance();
        // Without a listener the check is skipped on a mobile connection. With no active network
        // isMobile is false, so the request is still sent.
        if (!isMobile(ctx)) {
            checkUpdate(ctx, null);
        }
    }

    public static void checkUpdate(Context ctx, Listener listener) {
        instance = MyApplication.getInstance();
        // If the package info cannot be found, the error is only logged and no request is sent.
        try {
            // 获得当前应用程序的信息
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            int code = packageInfo.versionCode; // 本地应用版本号

            Map<String, Object> params = new HashMap<String, Object>();
            params.put("platform", 1);
            params.put("version", code);
            HttpUtil.post(ctx, UpdateDialog.UPDATE_URL, params, new VersionHandler(ctx, listener));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage(), e);
        }
    }

    static class VersionHandler extends HttpResponseHandler {
        private Context context;
        private Listener listener;

        public VersionHandler(Context context, Listener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Status 1 with a version not marked as skipped shows an optional UpdateDialog, or with a
         * listener calls instance.setNewVersion(false) and then onSuccess. A skipped version or
         * any other status calls onFailure; status 1 with empty data calls neither.
         */
        @Override
        public void onSuccess(String responseText) {
            try {
                JSONObject jsonObj = new JSONObject(responseText);
                int status = jsonObj.optInt("status");

                if (status == 1) {
                    String data = jsonObj.optString("data");

                    if (!TextUtils.isEmpty(data)) {
                        Version version = JsonUtil.toBean(data, Version.class);
                        PreferencesConfig preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
                        // 检查“不在提示”checkBox 是否被勾选
                        boolean skipThisVersion = preferencesConfig.getBool(version.getVersion() + "");
                        if (!skipThisVersion) {
                            if (listener == null) {
                                // 如果不被勾选弹出新版本升级对话框
                                UpdateDialog updateDialog = new UpdateDialog(context, version.getDescription(), version.getPath(), version.getVersion(), false);
                                updateDialog.show();
                            } else {
                                instance.setNewVersion(false);
                                listener.onSuccess();
                            }
                        } else if (listener != null) {
                            listener.onFailure();
                        }

                    }
                } else {
                    if (listener != null) {
                        listener.onFailure();
                    }
                }

                VersionUpdate.saveUpdateTime(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isMobile(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // Only a cellular connection counts; Wi-Fi and other network types return false.
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * Callbacks for checkUpdate with a listener. Neither is called when status 1 comes with empty
     * data or when the reply fails to parse.
     */
    public interface Listener {
        void onSuccess();

        void onFailure();
    }
}
