/*
 * Shows the update dialog. It either queries the version endpoint itself or, when built with a
 * download URL, goes straight to the prompt for that version. onCreate picks the path: an empty
 * mAppURL triggers checkUpdate, and the VersionHandler reply then either calls update or shows the
 * up-to-date layout. update swaps the visible layouts and wires the buttons. Its update button
 * dismisses the dialog and starts either a DownloadDialog for forced updates or DownloadService in
 * the background.
 */
package com.tordavo.todayfocus.util.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * @Description: APP 版本升级的对话框
 * @File: UpdateDialog.java
 * @Package com.tordavo.todayfocus.util.update
 */
public class UpdateDialog extends AlertDialog {
    public static final String UPDATE_URL = "https://www.newsapp.example/api4/sys/appVersion";
    private View mView;
    private Context mContext;
    private String mMessage;
    private String mAppURL;
    /**
     * Version code of the offered APK, passed to update; its text form is the key of the skip
     * preference.
     */
    private int mCode;
    /**
     * A forced update hides the skip checkbox, makes the dialog non-cancelable and turns the
     * cancel button into exiting the activity.
     */
    private boolean mForcedUpdate = false; // 强制更新

    /**
     * Leaves mAppURL null, so onCreate asks the server first.
     */
    public UpdateDialog(Context context) {
        super(context);
        mContext = context;
    }

    public UpdateDialog(Context context, String message, String appURL, int code, boolean forcedUpdate) {
        super(context);
        mContext = context;
        mMessage = message;
        mAppURL = appURL;
        mCode = code;
        mForcedUpdate = forcedUpdate;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.update_check_dialog, null);
        setContentView(mView);
        setCanceledOnTouchOutside(true);

        // An empty URL means no version was supplied, so the server is asked first and update runs
        // only if the reply offers a version.
        if (TextUtils.isEmpty(mAppURL)) {
            checkUpdate();
        } else {
            update(mMessage, mAppURL, mCode);
        }

    }

    /**
     * check update
     */
    private void checkUpdate() {
        try {

            Context ctx = getContext();
            // 获得当前应用程序的信息
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // The installed versionCode is posted with platform 1 to UPDATE_URL, and the reply
            // goes to VersionHandler. If the lookup fails, the stack trace is printed and nothing
            // is posted.
            int code = packageInfo.versionCode;
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("platform", 1);
            params.put("version", code);
            HttpUtil.post(ctx, UPDATE_URL, params, new VersionHandler());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * handle updata
     */
    protected void update(String message, final String appURL, final int code) {
        // Hides the checking and up-to-date layouts and shows the update message. When message is
        // empty, the layout's existing text stays.
        mView.findViewById(R.id.check_version_layout).setVisibility(View.GONE);
        mView.findViewById(R.id.lastest_version_layout).setVisibility(View.GONE);
        mView.findViewById(R.id.update_message_dialog).setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(message)) {
            TextView updateContent = (TextView) mView.findViewById(R.id.update_content);
            updateContent.setText(message);
        }

        CheckBox tipCheckBox = (CheckBox) mView.findViewById(R.id.tipCheckBox);
        // 如果是强制更新则 “不再提示复选框” 不显示
        if (mForcedUpdate) {
            tipCheckBox.setVisibility(View.GONE);
        }
        final PreferencesConfig preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
        tipCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking stores true under the version code as a string, for example key "57";
                // unchecking stores false. Only that one version is skipped, and VersionHandler
                // reads the same key.
                preferencesConfig.setBool(code + "", isChecked);
            }
        });

        // UpdateDialog 中点击“立即更新”按钮
        mView.findViewById(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // The dialog is dismissed before either download path starts, with the context
                // read from getContext beforehand.
                dismiss();
                if (mForcedUpdate) {
                    // 强制更新
                    DownloadDialog.mDownloadURL = appURL;
                    DownloadDialog downloadDialog = new DownloadDialog(context);
                    if (mContext instanceof Activity) {
                        downloadDialog.setOwnerActivity((Activity) mContext); // its exit button closes it
                    }
                    downloadDialog.setCanceledOnTouchOutside(false);
                    downloadDialog.show();
                } else {
                    //启动DownloadService下载
                    DownloadService.mDownloadURL = appURL;
                    // 开启服务
                    context.startService(new Intent(context, DownloadService.class));
                    // 提示用户Notification 中查看下载进度
                    Toast.makeText(context, "正在后台下载APP,可在通知栏查看下载进度", Toast.LENGTH_LONG).show();
                }
            }
        });

        // UpdateDialog中点击"取消"按钮
        Button cancelButton = (Button) mView.findViewById(R.id.cancel_btn);
        // A forced update cannot be cancelled by back or by an outside touch, so the only ways out
        // are updating or exiting.
        if (mForcedUpdate) {
            cancelButton.setText("退出应用");
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        }

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateDialog.this.dismiss();
                // Only a forced update finishes the activity, and only when the dialog was built
                // with an Activity context.
                if (mForcedUpdate && mContext instanceof Activity) {
                    ((Activity) mContext).finish(); // 退出应用
                }
            }
        });
    }

    public interface OnItemClickListener {
        public void onItemClick(String adWs);
    }

    /**
     * handle the server's response to the update check
     *
     */
    class VersionHandler extends HttpResponseHandler {

        /**
         * Offers the update only for status 1 with non-empty data whose version has not been
         * skipped. Every other reply, including a skipped version, shows the up-to-date layout.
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
                        // Updates found by this check always count as optional, so the skip
                        // checkbox stays visible in update.
                        mForcedUpdate = false;// 非强制更新

                        PreferencesConfig preferencesConfig = MyApplication.getInstance().getPreferencesConfig();
                        // 检查 “不在提示” 是否被勾选
                        boolean skipThisVersion = preferencesConfig.getBool(version.getVersion() + "");
                        if (!skipThisVersion) {
                            // 有可供更新的APP
                            update(version.getDescription(), version.getPath(), version.getVersion());
                            return;
                        }
                    }
                }
                // 如果APP是最新版本(或没有要提示的版本)显示当前版本已经是最新版
                mView.findViewById(R.id.check_version_layout).setVisibility(View.GONE);
                mView.findViewById(R.id.lastest_version_layout).setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // A toast is shown unless HttpUtil reports that one was already shown for this error;
            // the dialog is then closed.
            super.onFailure(error);
            if (!HttpUtil.hasShowErrorToast(error)) {
                Toast.makeText(mContext, "网络请求异常，请稍后再试", Toast.LENGTH_LONG).show();
            }
            dismiss();
        }

    }

}
