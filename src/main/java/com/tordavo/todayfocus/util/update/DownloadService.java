/*
 * Downloads an update APK in a background service, shows its progress in a custom notification and
 * opens the system installer when the download completes. The caller stores the URL in the static
 * mDownloadURL before starting the service. onStartCommand then prepares an empty target file,
 * posts the notification and starts the HTTP download. The download callbacks update the shared
 * RemoteViews and Notification and retry on failure up to a fixed limit. On success they hand the
 * file to installApk, which goes on only when the archive is signed like the running app.
 */
package com.tordavo.todayfocus.util.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.MainActivity;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

public class DownloadService extends Service {
    /**
     * Read by startDownload on every attempt, so it must be set before startService is called.
     * Being static, it is shared by every start of the service.
     */
    public static String mDownloadURL = "";
    private String mLocalPath;
    private RemoteViews mRemoteViews;
    private Notification mNotification;
    private NotificationManager mManager;
    /**
     * onFailure retries while this is at most mMaxRetryTimes. Starting at 1 with a limit of 10,
     * that gives the first attempt plus up to 10 retries, 11 attempts in total.
     */
    private int mRetryTimes = 1; // 首次下载也算一次
    private int mMaxRetryTimes = 10;
    /**
     * Time of the last notification refresh; onLoading redraws only when more than 1000 ms have
     * passed since this time.
     */
    private long mLastUpdateTime = 0;
    private HttpHandler<File> mHttpHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("tag", "onStartCommand");
        // The target path must exist before startDownload runs, and the notification must be
        // posted before any onLoading call updates its views.
        initLocalPath();
        showNotification();
        startDownload();
        return super.onStartCommand(intent, flags, startId);
    }

    private void initLocalPath() {
        try {
            File filedir;
            // 判断sd card存在还是不存在
            // 如果存在的话，我们就需要在手机的sd card上建立路径，要不然的话，没sd card,默认的是在手机自己上建立路径
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filedir = new File(Environment.getExternalStorageDirectory(), "zdb");
            } else {
                filedir = new File(getCacheDir(), "zdb");
            }

            if (!filedir.exists()) {
                filedir.mkdirs(); // 创建文件夹
            }

            // Any earlier download is deleted and an empty file is created, so each start of the
            // service begins from a fresh file at the same fixed path.
            File file = new File(filedir, "zdb.apk");
            if (file != null && file.exists()) {
                boolean delete = file.delete();
                Log.e("mytag", "file.delete:" + delete);
            }

            file.createNewFile(); // 创建文件
            mLocalPath = file.getCanonicalPath();
        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
        }
    }

    private void startDownload() {
        // Resetting the timestamp here means the first progress redraw of each attempt comes at
        // least a second after that attempt starts.
        mLastUpdateTime = System.currentTimeMillis();
        if (mHttpHandler != null) {
            mHttpHandler.cancel(true); // 先取消之前的下载
        }

        HttpUtils httpUtil = new HttpUtils();
        mHttpHandler = httpUtil.download(mDownloadURL, mLocalPath, false, false, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                long curTime = System.currentTimeMillis();
                if (curTime - mLastUpdateTime > 1000) {
                    mLastUpdateTime = curTime;
                    // With total 5,242,880 and current 2,621,440 bytes: percent is 50, the bar
                    // gets max 5120 and progress 2560 (KB), and the size text reads 2.50M/5.00M.
                    long percent = current * 100 / total;
                    int totalSize = (int) (total / 1024);
                    int currentSize = (int) (current / 1024);
                    mRemoteViews.setProgressBar(R.id.update_progress, totalSize, currentSize, false);
                    mRemoteViews.setTextViewText(R.id.download_progress, percent + " %");

                    // 显示当前下载进度M/总文件大小M
                    DecimalFormat df = new DecimalFormat("0.00");
                    String curSizeStr = df.format(current * 1.0 / 1024 / 1024);
                    String totalSizeStr = df.format(total * 1.0 / 1024 / 1024);
                    mRemoteViews.setTextViewText(R.id.fileSize, curSizeStr + "M/" + totalSizeStr + "M");
                    // The notification id is the layout resource id, the same id used by every
                    // notify and cancel call in this service.
                    mManager.notify(R.layout.update_notifycation, mNotification);

                }
            }

            // Removes the progress notification, hands the file to installApk and stops the
            // service, which then runs onDestroy.
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                //cancel notification
                mManager.cancel(R.layout.update_notifycation);
                //安装APK
                installApk(DownloadService.this, new File(mLocalPath));
                //停止服务
                stopSelf();
            }

            @Override
            public void onFailure(HttpException hte, String error) {
                Log.e("mytag", "onFailure :" + hte.getMessage() + "  T:" + hte);
                // 网络异常重新下载
                if (mRetryTimes <= mMaxRetryTimes) {
                    // Each retry calls startDownload again, which cancels the previous handler and
                    // downloads to the same mLocalPath without running initLocalPath again.
                    mRetryTimes++;
                    startDownload();
                } else {
                    // Once the retries are used up, the progress widgets are hidden and the
                    // failure hint is shown in the same notification.
                    mRemoteViews.setViewVisibility(R.id.download_progress, View.GONE);
                    mRemoteViews.setViewVisibility(R.id.update_progress, View.GONE);
                    mRemoteViews.setViewVisibility(R.id.fileSize, View.GONE);
                    mRemoteViews.setViewVisibility(R.id.failure_hint, View.VISIBLE);

                    // Replacing FLAG_ONGOING_EVENT with FLAG_AUTO_CANCEL lets the user clear the
                    // failure notice by tapping it.
                    mNotification.flags = Notification.FLAG_AUTO_CANCEL;
                    mManager.notify(R.layout.update_notifycation, mNotification);
                }
            }
        });
    }

    private void showNotification() {
        // On a repeated start the previous notification is cancelled before a new Notification and
        // RemoteViews replace the fields.
        if (mManager != null) {
            mManager.cancel(R.layout.update_notifycation);
        }

        mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        mNotification = new Notification();
        mRemoteViews = new RemoteViews(getPackageName(), R.layout.update_notifycation);

        mNotification.tickerText = getString(R.string.app_name) + getString(R.string.download);
        mNotification.contentView = mRemoteViews;
        mNotification.icon = R.drawable.logo;
        // Ongoing while downloading, so the user cannot swipe it away; tapping it opens
        // MainActivity.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;
        Intent intent = new Intent(this, MainActivity.class);
        mNotification.contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        mManager.notify(R.layout.update_notifycation, mNotification);
    }

    /**
     * 安装apk文件
     */
    static void installApk(Context ctx, File file) {
        // Returns silently when the file is missing or when hasSameSignatureAsApp rejects it.
        // Otherwise it opens the package installer in a new task, because ctx can be a Service and
        // not an Activity.
        if (!file.exists()) {
            return;
        }
        if (!hasSameSignatureAsApp(ctx, file)) {
            Log.e("mytag", "apk signature does not match installed app");
            return;
        }

        // 跳转安装界面
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
        ctx.startActivity(i);
    }

    /**
     * True only when the archive parses, declares this app's package name and carries the same
     * signature array as the installed app, compared element by element in order. An installed app
     * with no signatures, or a failed lookup, gives false.
     */
    private static boolean hasSameSignatureAsApp(Context ctx, File file) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || !ctx.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo own = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            return own.signatures != null && own.signatures.length > 0
                    && Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("tag", e.getMessage(), e);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("mytag", "DownloadService onDestroy");
        // Stops any download in progress and removes every notification this app has posted,
        // including the failure notice.
        mHttpHandler.cancel(true); // 强制取消下载
        mManager.cancelAll(); // 取消所有通知
    }

}
