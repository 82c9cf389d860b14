/*
 * Starts each of the user's own pages with an explicit Intent and checks both the screen and the
 * state behind it. This covers the settings switches and their kept values, the push service
 * state, the image disk cache, the user held by the app and by the server, the uploaded avatar,
 * the user's posts and the feedback table. Small helpers wrap view lookups, clicks followed by
 * settle(), and answering the latest dialog. serverUser() reads the user back from
 * user/afterLogin, so edits are checked on the server and not only on the screen. Most tests sign
 * in first; the last one checks the signed-out pages.
 */
package com.tordavo.todayfocus.my;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Post;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.stubserver.StubServer;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.circle.PostsDetailActivity;
import com.tordavo.todayfocus.ui.memberCenter.FeedbackActivity;
import com.tordavo.todayfocus.ui.my.MyPostActivity;
import com.tordavo.todayfocus.ui.my.SettingsActivity;
import com.tordavo.todayfocus.ui.my.UserInfoActivity;
import com.tordavo.todayfocus.view.ToggleButton;
import com.tordavo.todayfocus.view.listView.XListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.DecimalFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the user's own pages (settings, profile, my posts, feedback), each started by its Intent. */
public class MyPagesTest extends AppHost {

    /**
     * Each call starts a new instance, so a second start shows only what the page kept, not the
     * state of the first instance.
     */
    private static <T extends Activity> T start(Class<T> cls) {
        return open(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        settle();
    }

    private static boolean checked(Activity a, int id) {
        return ((ToggleButton) a.findViewById(id)).isChecked();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Presses a button of the dialog shown last. */
    private static void answer(int buttonId) {
        // Fails with a message when no dialog is showing, before any button is pressed.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog asks", d != null && d.isShowing());
        d.findViewById(buttonId).performClick();
        settle();
    }

    /** The signed-in user as the server now has it. */
    private static JsonObject serverUser(String token) {
        return call("user/afterLogin", "token=" + token);
    }

    /** Whether the sex row shows its tick. */
    private static boolean ticked(Activity a, int id) {
        // Index 2 of getCompoundDrawables is the end (right) drawable; the tick counts as shown
        // when it is not null.
        return ((TextView) a.findViewById(id)).getCompoundDrawables()[2] != null;
    }

    @Test
    public void settingsSwitchesFlipAndAreKept() {
        SettingsActivity page = start(SettingsActivity.class);
        // Defaults: notifications on, font and flow off, and push running.
        assertTrue(checked(page, R.id.notificationBtn));
        assertFalse(checked(page, R.id.fontBtn));
        assertFalse(checked(page, R.id.flowBtn));
        assertFalse(JPushInterface.isPushStopped(page));

        // The notification and font switches are flipped through their rows and the flow switch
        // through its button, so both ways of flipping are covered.
        click(page, R.id.notificationLayout);
        click(page, R.id.fontLayout);
        click(page, R.id.flowBtn);
        assertFalse(checked(page, R.id.notificationBtn));
        assertTrue(JPushInterface.isPushStopped(page));
        assertTrue(checked(page, R.id.fontBtn));
        assertTrue(checked(page, R.id.flowBtn));

        // A new settings page reads the kept values rather than the first page's state.
        SettingsActivity again = start(SettingsActivity.class);
        assertFalse(checked(again, R.id.notificationBtn));
        assertTrue(checked(again, R.id.fontBtn));
        assertTrue(checked(again, R.id.flowBtn));
        // The app's start honours the kept choice.
        JPushInterface.resumePush(again);
        // Push is resumed by hand, then the application's onCreate runs again; push stopped once
        // more shows that start-up applies the kept choice.
        MyApplication.getInstance().onCreate();
        assertTrue(JPushInterface.isPushStopped(again));

        click(again, R.id.notificationBtn);
        click(again, R.id.fontBtn);
        assertTrue(checked(again, R.id.notificationBtn));
        assertFalse(JPushInterface.isPushStopped(again));
        // Font switched off is kept for a new page as well.
        assertFalse(checked(start(SettingsActivity.class), R.id.fontBtn));
    }

    @Test
    public void settingsClearsTheCacheAfterConfirming() throws Exception {
        // A 1.5 MB file (3 × 1024 × 1024 / 2 = 1,572,864 bytes) goes into the image loader's disk
        // cache directory.
        File dir = ImageLoader.getInstance().getDiskCache().getDirectory();
        File cached = new File(dir, "cached-image");
        FileOutputStream out = new FileOutputStream(cached);
        out.write(new byte[3 * 1024 * 1024 / 2]);
        out.close();
        long bytes = 0;
        // All files count, because the page reports the size of the whole directory.
        for (File f : dir.listFiles()) {
            bytes += f.length(); // this image and what other pages cached before
        }
        // Bytes are turned into megabytes with two decimals and an M; the 1,572,864 bytes alone
        // give "1.50M".
        String size = new DecimalFormat("0.00").format(bytes / 1024.0f / 1024.0f) + "M";

        SettingsActivity page = start(SettingsActivity.class);
        // Only the prefix is checked, so small files cached by other pages are allowed.
        assertTrue(size, size.startsWith("1.5"));
        assertEquals(size, text(page, R.id.clearTxt));
        click(page, R.id.clearLayout);
        // Cancelling keeps the file and the size shown.
        answer(R.id.negativeButton);
        assertTrue(cached.exists());
        assertEquals(size, text(page, R.id.clearTxt));

        click(page, R.id.clearLayout);
        answer(R.id.positiveButton);
        assertFalse(cached.exists());
        // Confirming deletes the file and the size drops to 0.00M.
        assertEquals("0.00M", text(page, R.id.clearTxt));
    }

    @Test
    public void settingsOpensFeedbackAndLogsOut() {
        User user = signIn();
        // A token in the QQ platform's store lets the test see that logging out clears it.
        PlatformDb qq = ShareSDK.getPlatform(QQ.NAME).getDb();
        qq.put("token", "qq-account");
        SettingsActivity page = start(SettingsActivity.class);
        assertEquals(View.VISIBLE, page.findViewById(R.id.logoutLayout).getVisibility());
        click(page, R.id.feedbackLayout);
        assertTrue(next(page) instanceof FeedbackActivity);

        click(page, R.id.logoutLayout);
        answer(R.id.negativeButton);
        // Cancelling logout keeps the local user, and the server still reports status 1.
        assertNotNull(MyApplication.getInstance().getUser_2());
        assertEquals(1, serverUser(user.getToken()).get("status").getAsInt());

        click(page, R.id.logoutLayout);
        answer(R.id.positiveButton);
        // Confirming clears the local user, the saved userInfo and the QQ token, sets the server
        // status to 0, hides both logout rows and finishes the page.
        assertNull(MyApplication.getInstance().getUser_2());
        assertNull(MyApplication.getInstance().getPreferencesConfig().getString("userInfo"));
        assertNull(qq.get("token"));
        assertEquals(0, serverUser(user.getToken()).get("status").getAsInt());
        assertEquals(View.GONE, page.findViewById(R.id.logoutLayout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.logoutLine).getVisibility());
        assertTrue(page.isFinishing());
    }

    @Test
    public void profileShowsTheUserAndSavesEdits() {
        User user = signIn();
        UserInfoActivity page = start(UserInfoActivity.class);
        assertEquals("今日读者", text(page, R.id.nicknameEdt));
        assertTrue(ticked(page, R.id.maleTxt));
        assertFalse(ticked(page, R.id.femaleTxt));
        assertEquals("天秤座", text(page, R.id.constellationBtn));
        assertEquals("爱看新闻，也爱写点东西", text(page, R.id.introduceEdt));
        ImageView avatar = (ImageView) page.findViewById(R.id.avatar);
        // Runs at most 200 settle rounds and stops as soon as the avatar's rounded drawable
        // appears.
        for (int n = 0; n < 200 && !(avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); n++) {
            settle();
        }
        assertTrue("the avatar is shown", avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);

        type(page, R.id.nicknameEdt, "新的读者");
        click(page, R.id.femaleLayout);
        click(page, R.id.constellationBtn);
        // Picks the twelfth entry (index 11) in the dialog and keeps its label for the server
        // check.
        ViewGroup stars = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.constellationLayout);
        stars.getChildAt(11).performClick();
        String star = ((TextView) stars.getChildAt(11)).getText().toString();
        type(page, R.id.companyEdt, "今日公司");
        type(page, R.id.introduceEdt, "换个签名");
        click(page, R.id.saveBtn);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

        JsonObject saved = serverUser(user.getToken()).getAsJsonObject("data");
        assertEquals("新的读者", saved.get("nickname").getAsString());
        assertEquals("女", saved.get("sex").getAsString());
        // The server's xingzuo field must equal the label picked in the dialog, and gongsi the
        // company typed.
        assertEquals(star, saved.get("xingzuo").getAsString());
        assertEquals("今日公司", saved.get("gongsi").getAsString());

        UserInfoActivity again = start(UserInfoActivity.class);
        assertEquals("新的读者", text(again, R.id.nicknameEdt));
        // Once a nickname has been changed, the field comes back disabled.
        assertFalse("a nickname is changed once", again.findViewById(R.id.nicknameEdt).isEnabled());
        assertTrue(ticked(again, R.id.femaleTxt));
        assertFalse(ticked(again, R.id.maleTxt));
        assertEquals(star, text(again, R.id.constellationBtn));
        assertEquals("今日公司", text(again, R.id.companyEdt));
        assertEquals("换个签名", text(again, R.id.introduceEdt));
    }

    @Test
    public void profileUploadsANewAvatar() throws Exception {
        User user = signIn();
        UserInfoActivity page = start(UserInfoActivity.class);
        click(page, R.id.avatarLayout);
        // The dialog's choose entry starts ACTION_PICK for a result.
        answer(R.id.layout_choose);
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File picture = new File(page.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picture);
        // A 1300 × 40 PNG in the cache directory is handed back as the picked image through
        // receiveResult.
        Bitmap.createBitmap(1300, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();

        ImageView avatar = (ImageView) page.findViewById(R.id.avatar);
        assertTrue(avatar.getDrawable() instanceof BitmapDrawable);
        // The picture is shown 650 pixels wide, half of the 1300 picked, and the server's files
        // field holds its upload path.
        assertEquals(650, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
        String files = serverUser(user.getToken()).getAsJsonObject("data").get("files").getAsString();
        assertTrue(files, files.startsWith(server + "/upload/"));

        // issue 13, job 2: the profile opened again shows the new (wide) picture, not the old one
        avatar = (ImageView) start(UserInfoActivity.class).findViewById(R.id.avatar);
        for (int n = 0; n < 200 && !(avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); n++) {
            settle();
        }
        // Reflection reads the rounded drawable's private bitmap bounds; width above ten times
        // height matches the 1300 × 40 picture (ratio 32.5) rather than one of ordinary
        // proportions.
        Field shown = RoundedBitmapDisplayer.RoundedDrawable.class.getDeclaredField("mBitmapRect");
        shown.setAccessible(true);
        RectF drawn = (RectF) shown.get(avatar.getDrawable());
        assertTrue(drawn.toString(), drawn.width() > 10 * drawn.height());
    }

    @Test
    public void myPostsArePagedAndOpenTheirPost() {
        User user = signIn();
        // Adds twenty posts for this user to group 1, enough to fill the first page.
        for (int n = 1; n <= 20; n++) {
            call("post/add", "token=" + user.getToken() + "&group_id=1&name=帖子" + n + "&content=内容" + n);
        }
        MyPostActivity page = start(MyPostActivity.class);
        XListView list = (XListView) page.findViewById(R.id.xListView1);
        // Data rows are the adapter count minus headers and footers; 20 rows on the first page,
        // and the list reports two pages.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        assertEquals(2, list.getPageCount());

        // The footer tap loads the next page; 22 rows means the user has two posts besides the
        // twenty added.
        list.findViewById(R.id.xlistview_footer_content).performClick();
        settle();
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        assertEquals(22, rows);

        // Position of the last row, index 21, after the header offset; its Post is read before the
        // click so the opened page can be compared with it.
        int position = list.getHeaderViewsCount() + 21;
        Post post = (Post) list.getAdapter().getItem(position);
        list.performItemClick(null, position, 0);
        Activity opened = next(page);
        assertTrue(opened instanceof PostsDetailActivity);
        assertEquals(post.getId(), opened.getIntent().getStringExtra("post_id"));
        assertTrue(texts(opened.getWindow().getDecorView()).contains(post.getName()));
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneRefused() {
        signIn();
        FeedbackActivity page = start(FeedbackActivity.class);
        // An empty submit only shows a prompt; the page stays open and the feedback table stays
        // empty.
        click(page, R.id.about_us_feedback_submit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
        assertEquals(0, StubServer.table("feedback").size());

        type(page, R.id.contentEdt, "字太小了");
        type(page, R.id.contactEdt, "demo@todayfocus.example");
        click(page, R.id.about_us_feedback_submit);
        JsonArray held = StubServer.table("feedback");
        assertEquals(1, held.size());
        assertEquals("字太小了", held.get(0).getAsJsonObject().get("contents").getAsString());
        // The row holds the typed contents and uid "1", and a successful send finishes the page.
        assertEquals("1", held.get(0).getAsJsonObject().get("uid").getAsString());
        assertTrue(page.isFinishing());
    }

    @Test
    public void signedOutPagesSendToLoginOrShowNothing() {
        // Signed out, settings hides both logout rows, and feedback sends the user to
        // LoginActivity.
        SettingsActivity settings = start(SettingsActivity.class);
        assertEquals(View.GONE, settings.findViewById(R.id.logoutLayout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logoutLine).getVisibility());
        click(settings, R.id.feedbackLayout);
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        MyPostActivity posts = start(MyPostActivity.class);
        // My posts shows its empty view with the loading view hidden.
        assertEquals(View.VISIBLE, posts.findViewById(R.id.view_load_null).getVisibility());
        assertEquals(View.GONE, posts.findViewById(R.id.view_loading).getVisibility());
    }
}
