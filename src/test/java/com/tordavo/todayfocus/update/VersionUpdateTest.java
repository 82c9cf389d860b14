/*
 * Robolectric tests of the app's update flow. Each test starts on a connected Wi‑Fi network, lets
 * the main screen run its version check against StubServer, and drives the resulting UpdateDialog
 * by clicking its views. The once‑a‑day limit is passed by backdating the time stored under
 * VersionUpdate.CHECK_INTERVAL, so the next startMain counts as a new day. The download tests run
 * DownloadService themselves and inspect the notification posted under the id
 * R.layout.update_notifycation and the file it writes.
 */
package com.tordavo.todayfocus.update;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;

import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.stubserver.StubServer;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.util.update.DownloadService;
import com.tordavo.todayfocus.util.update.UpdateDialog;
import com.tordavo.todayfocus.util.update.VersionUpdate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the version check on start, the update dialog and the download service. */
public class VersionUpdateTest extends AppHost {

    private Application app;

    /**
     * Runs before every test, so each one starts with an active, connected Wi‑Fi network in the
     * shadow ConnectivityManager.
     */
    @Before
    public void onWifi() {
        app = RuntimeEnvironment.getApplication();
        // the check is skipped on mobile data
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void startOffersANewerVersionUnlessNoneOrSkipped() {
        StubServer.appVersion(2, false);
        assertNull(startMain());

        aDayLater();
        StubServer.appVersion(2, true);
        UpdateDialog dialog = startMain();
        assertNotNull(dialog);
        // The expected text is read from the same stub response, so the assertion does not depend
        // on the wording the server sends.
        String message = call("sys/appVersion", "platform=1&version=1").getAsJsonObject("data").get("description").getAsString();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(message));

        dialog.findViewById(R.id.tipCheckBox).performClick(); // don't remind me
        dialog.findViewById(R.id.cancel_btn).performClick();
        assertFalse(dialog.isShowing());
        // Even a new day brings no dialog, because the ticked box skipped version 2.
        aDayLater();
        assertNull(startMain());
    }

    @Test
    public void checksAtMostOnceADayAndSkipsOnlyTheTickedVersion() {
        UpdateDialog dialog = startMain();
        assertNotNull(dialog);
        dialog.findViewById(R.id.cancel_btn).performClick();
        // The check that just ran counts for today, so no further check is due.
        assertFalse(VersionUpdate.shouldUpdate(app));
        assertNull(startMain()); // the same day: no second check

        aDayLater();
        dialog = startMain(); // not ticked: offered again
        assertNotNull(dialog);
        dialog.findViewById(R.id.tipCheckBox).performClick();
        dialog.findViewById(R.id.cancel_btn).performClick();

        aDayLater();
        StubServer.appVersion(3, true); // a later version is not covered by the skip of version 2
        assertNotNull(startMain());
    }

    @Test
    public void theDialogsOwnCheckEndsOnASkippedVersionAndAForcedUpdateExits() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Marks version 2 as skipped in the stored preferences before the dialog runs its own
        // check.
        MyApplication.getInstance().getPreferencesConfig().setBool("2", true); // version 2 skipped
        UpdateDialog check = new UpdateDialog(activity);
        check.show();
        settle();
        // On a skipped version the dialog ends on the latest‑version layout, not on the checking
        // layout.
        assertEquals(View.VISIBLE, check.findViewById(R.id.lastest_version_layout).getVisibility());
        assertEquals(View.GONE, check.findViewById(R.id.check_version_layout).getVisibility());

        // The URL points at a missing file, so the download fails and the download dialog offers
        // its exit button.
        UpdateDialog forced = new UpdateDialog(activity, "必须更新", server + "/file-gone/todayfocus.apk", 3, true);
        forced.show();
        forced.findViewById(R.id.update_btn).performClick();
        settle();
        Dialog download = ShadowDialog.getLatestDialog();
        download.findViewById(R.id.exit_btn).performClick(); // the download failed: 退出应用
        assertTrue(activity.isFinishing());

        // A fresh activity is needed because the first one is already finishing.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        forced = new UpdateDialog(other, "必须更新", server + "/todayfocus.apk", 3, true);
        forced.show();
        forced.findViewById(R.id.cancel_btn).performClick(); // 退出应用
        assertFalse(forced.isShowing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void updateDownloadsTheFileAndTheSignatureCheckRefusesIt() throws Exception {
        UpdateDialog dialog = startMain();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // forget what the start itself opened
        }
        dialog.findViewById(R.id.update_btn).performClick();
        assertEquals("正在后台下载APP,可在通知栏查看下载进度", ShadowToast.getTextOfLatestToast());
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), intent.getComponent().getClassName());

        DownloadService service = Robolectric.buildService(DownloadService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1); // directly: the controller would run the finished download's callback at once
        Notification progress = notification();
        assertNotNull(progress);
        assertEquals(R.layout.update_notifycation, progress.contentView.getLayoutId());
        // While the download runs, the notification is ongoing and cannot be swiped away.
        assertTrue((progress.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Lets the download finish; its notification is then cancelled.
        settle();
        assertNull(notification()); // done
        String path = call("sys/appVersion", "platform=1&version=1").getAsJsonObject("data").get("path").getAsString();
        // The expected folder is external storage when it is mounted, else the app's cache folder.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : app.getCacheDir();
        // The saved file must match, byte for byte, what the server serves at the path it
        // reported.
        assertArrayEquals(read(new URL(path).openStream()), read(new FileInputStream(new File(dir, "zdb/zdb.apk"))));
        assertNull(shadowOf(app).getNextStartedActivity()); // the installer was not opened: signature refused
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void aFailedDownloadShowsTheHintInTheNotification() {
        // The static URL is set directly, because this intent carries no download address.
        DownloadService.mDownloadURL = server + "/file-gone/todayfocus.apk";
        Robolectric.buildService(DownloadService.class, new Intent(app, DownloadService.class)).create().startCommand(0, 1);
        settle();
        Notification failed = notification();
        assertNotNull(failed);
        // Inflates the notification's RemoteViews, so that the visibility and text of its views
        // can be checked.
        View shown = failed.contentView.apply(app, new FrameLayout(app));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.failure_hint).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.update_progress).getVisibility());
        assertTrue(texts(shown).contains("下载失败，请检查网络"));
    }

    /** Starts the main screen as the app does; returns the update dialog it shows, or null. */
    private static UpdateDialog startMain() {
        open(MainActivity.class, null);
        UpdateDialog shown = null;
        // Dialogs from earlier starts stay in the shadow list, so only one still showing counts,
        // and the last such one wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateDialog && d.isShowing()) {
                shown = (UpdateDialog) d;
            }
        }
        return shown;
    }

    /** The last check happened more than a day ago. */
    private void aDayLater() {
        // Backdates the last check by 25 hours, which is more than the one‑day interval. The same
        // constant names both the preferences file and the key.
        app.getSharedPreferences(VersionUpdate.CHECK_INTERVAL, 0).edit()
                .putLong(VersionUpdate.CHECK_INTERVAL, System.currentTimeMillis() - 25 * 3600 * 1000L).commit();
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.layout.update_notifycation);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
