/*
 * Downloads the update package inside a dialog that can't be cancelled and passes the saved file
 * to DownloadService.installApk when the download is done. onCreate builds the view and starts the
 * first download. startDownload resets the progress, picks and clears the target file with
 * initLocalPath, cancels any running download and starts a new one. The new download's callbacks
 * drive the progress bar, the install step or the error views. Retry calls startDownload again;
 * exit cancels the download, closes the dialog and finishes the owner activity when there is one.
 */
package com.tordavo.todayfocus.util.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.text.DecimalFormat;

/**
 * @Description: 强制更新时的下载对话框：在对话框中显示下载进度，下载完成后交给安装程序
 * @File: DownloadDialog.java
 * @Package com.tordavo.todayfocus.util.update
 */
public class DownloadDialog extends AlertDialog {
    /**
     * Static and read at each startDownload, so it must hold the package URL before the dialog is
     * created or retried.
     */
    public static String mDownloadURL = "";
    private String mLocalPath;
    private View mView;
    private ProgressBar mProgressBar;
    private TextView mProgressName;
    /**
     * The running download, kept so a retry or exit can cancel it.
     */
    private HttpHandler<File> mHttpHandler;

    public DownloadDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(getContext()).inflate(R.layout.update_forced, null);
        setContentView(mView);
        // 强制更新：不可取消
        setCancelable(false);
        mProgressBar = (ProgressBar) mView.findViewById(R.id.update_progress);
        mProgressName = (TextView) mView.findViewById(R.id.progress_name);

        // 下载失败后：重试或退出应用
        mView.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
            }
        });
        mView.findViewById(R.id.exit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHttpHandler != null) {
                    mHttpHandler.cancel(true);
                }
                dismiss();
                // 退出应用: the activity that showed the dialog closes
                if (getOwnerActivity() != null) {
                    getOwnerActivity().finish();
                }
            }
        });

        startDownload();
    }

    /**
     * The file goes where DownloadService puts it: zdb/zdb.apk on external storage, or in the
     * cache directory without one. An old file is removed first.
     */
    private boolean initLocalPath() {
        // Any failure here, such as getCanonicalPath throwing, returns false, and startDownload
        // then shows the error views instead of downloading.
        try {
            Context ctx = getContext();
            File filedir;
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                filedir = new File(Environment.getExternalStorageDirectory(), "zdb");
            } else {
                filedir = new File(ctx.getCacheDir(), "zdb");
            }
            if (!filedir.exists()) {
                filedir.mkdirs();
            }
            File file = new File(filedir, "zdb.apk");
            // Deleting the old package makes each attempt write a new file.
            if (file.exists()) {
                file.delete();
            }
            mLocalPath = file.getCanonicalPath();
            return true;
        } catch (Exception e) {
            Log.e("tag", e.getMessage(), e);
            return false;
        }
    }

    private void startDownload() {
        showState(true);
        // Progress is reset first so a retry starts from 0 rather than from where the failed
        // download stopped.
        mProgressBar.setProgress(0);
        mProgressName.setText("0 %");
        if (!initLocalPath()) {
            showState(false);
            return;
        }
        if (mHttpHandler != null) {
            mHttpHandler.cancel(true); // 先取消之前的下载
        }
        HttpUtils httpUtil = new HttpUtils();
        mHttpHandler = httpUtil.download(mDownloadURL, mLocalPath, false, false, new RequestCallBack<File>() {
            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                // A total of zero or less means the size is unknown, so the bar is left as it is.
                if (total <= 0) {
                    return;
                }
                // For 5,242,880 of 20,971,520 bytes this gives 25 and the text "25 %
                // 5.00M/20.00M"; current is multiplied while still a long, so large files don't
                // overflow.
                int percent = (int) (current * 100 / total);
                mProgressBar.setProgress(percent);
                // 显示 百分比 当前大小M/总大小M
                DecimalFormat df = new DecimalFormat("0.00");
                mProgressName.setText(percent + " %  " + df.format(current * 1.0 / 1024 / 1024) + "M/"
                        + df.format(total * 1.0 / 1024 / 1024) + "M");
            }

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                mProgressBar.setProgress(100);
                mProgressName.setText("100 %");
                dismiss();
                DownloadService.installApk(getContext(), new File(mLocalPath));
            }

            @Override
            public void onFailure(HttpException hte, String error) {
                Log.e("mytag", "onFailure :" + error);
                // Only the views switch here; retry rebuilds the target path and the handler.
                showState(false);
            }
        });
    }

    /**
     * Shows the progress views while downloading, or the failure views with retry and exit.
     */
    private void showState(boolean downloading) {
        // Exactly one of the two layouts is visible at a time.
        mView.findViewById(R.id.download_progress_layout).setVisibility(downloading ? View.VISIBLE : View.GONE);
        mView.findViewById(R.id.download_error_layout).setVisibility(downloading ? View.GONE : View.VISIBLE);
    }
}
