package com.tordavo.todayfocus.circle;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Group;
import com.tordavo.todayfocus.stubserver.StubServer;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.circle.CircleActivity;
import com.tordavo.todayfocus.ui.circle.GroupActivity;
import com.tordavo.todayfocus.ui.circle.Group_ContributeActivity2;
import com.tordavo.todayfocus.ui.circle.PostsDetailActivity;
import com.tordavo.todayfocus.ui.my.MessageActivity;
import com.tordavo.todayfocus.util.MD5Util;
import com.tordavo.todayfocus.view.listView.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 1 and 2: the circle tab of the main screen, a group, its posts and publishing. */
public class CircleTest extends AppHost {

	/** The main screen of the last circleTab(), to leave and come back to. */
	static ActivityController<MainActivity> mainScreen;

	/** The main screen switched to its circle tab, as the bottom tab does. */
	static CircleActivity circleTab() {
		mainScreen = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		settle();
		MainActivity main = mainScreen.get();
		main.findViewById(R.id.groupRadioBtn).performClick();
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		settle();
		return (CircleActivity) main.getLocalActivityManager().getActivity("circle");
	}

	/** Comes back to the main screen from a page opened over it. */
	static void backToMainScreen() {
		mainScreen.pause().resume();
		settle();
	}

	/** The list of a page of the circle tab: 0 关注, 1 兴趣, 2 校友, 3 话题, 4 活动. */
	static XListView page(CircleActivity circle, int tab) {
		Fragment page = circle.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
		return (XListView) page.getView().findViewById(R.id.xListView1);
	}

	/** What a row of a circle page shows, laid out as the list does (0 is the groups' header, but on the events page). */
	static List<String> row(ListView list, int position) {
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return texts(row);
	}

	/** Taps a group in the header of a board's page; the page it opens, not yet created. */
	static Intent tapGroup(CircleActivity circle, int tab, String name) {
		GridView grid = (GridView) page(circle, tab).findViewById(R.id.girdView);
		for (int i = 0; i < grid.getCount(); i++) {
			if (((Group) grid.getItemAtPosition(i)).getName().equals(name)) {
				grid.performItemClick(grid.getChildAt(i), i, i);
			}
		}
		return shadowOf(circle).getNextStartedActivity();
	}

	static List<String> shown(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/** Clicks the view showing this text (buttons bound by android:onClick have no id). */
	static void click(Activity a, String text) {
		View v = byText(a.getWindow().getDecorView(), text);
		assertTrue("no view shows " + text, v != null);
		v.performClick();
		settle();
	}

	private static View byText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = byText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** The rows a list holds, without its header and footer rows (a circle page's groups are a row). */
	static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Picks a picture as on a device: the page's "choose" dialog, the gallery (answering for one
	 * picture file as MediaStore does) and its result back to the page.
	 */
	static void pickPicture(Activity page, View chooser) throws Exception {
		pickPicture(page, chooser, true);
	}

	/** As above; without a path the gallery answers as a provider that has no file behind the picture. */
	static void pickPicture(Activity page, View chooser, final boolean withPath) throws Exception {
		final File file = File.createTempFile("gallery", ".png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		gallery(withPath ? file : null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		chooser.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_choose).performClick();
		Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(page).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		settle();
	}

	/** MediaStore as the app meets it: every picture is {@code file} (none: no path); a scanned file stays itself. */
	static void gallery(final File file) {
		ContentProvider media = new ContentProvider() {
			public boolean onCreate() {
				return true;
			}

			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
				cursor.addRow(new Object[] {file != null ? file.getAbsolutePath() : null});
				return cursor;
			}

			public String getType(Uri uri) {
				return "image/png";
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}

			public Bundle call(String method, String path, Bundle extras) {
				Bundle scanned = new Bundle();
				scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return scanned;
			}
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		media.attachInfo(RuntimeEnvironment.getApplication(), info);
		ShadowContentResolver.registerProviderInternal("media", media);
	}

	/** A group's page, opened from its board's page of the circle tab. */
	static GroupActivity group(int tab, String name) {
		return open(GroupActivity.class, tapGroup(circleTab(), tab, name));
	}

	static Group_ContributeActivity2 contribute(String groupId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Group_ContributeActivity2.class);
		intent.putExtra("id", groupId);
		return open(Group_ContributeActivity2.class, intent);
	}

	static int postsIn(String groupId) {
		int n = 0;
		for (int i = 0; i < StubServer.table("posts").size(); i++) {
			n += StubServer.table("posts").get(i).getAsJsonObject().get("gid").getAsString().equals(groupId) ? 1 : 0;
		}
		return n;
	}

	/** Issue 12, job 1: the tabs; a board's groups and posts, paged, refreshed; a post row opens it. */
	@Test
	public void circleTabShowsBoardsTheirPostsAndTheServersUnreadCount() {
		String token = signIn().getToken();
		JsonObject other = call("user/login", "username=xiaolin&password=abc123").getAsJsonObject("data");
		call("message/sendMessage", "token=" + other.get("token").getAsString() + "&uid=1&contents=周六一起拍照吗");
		for (int i = 1; i <= 20; i++) {
			call("post/add", "token=" + token + "&group_id=2&name=晨跑打卡" + i + "&content=五公里");
		}

		CircleActivity circle = circleTab();
		assertEquals(Arrays.asList("关注", "兴趣", "校友", "话题", "活动"), texts(circle.findViewById(R.id.indicator)));
		XListView board = page(circle, 1);
		assertEquals(Arrays.asList("推荐小组", "更多", "摄影", "跑步", "读书会", "精选帖子"), row(board, 0));
		assertEquals(21, rows(board));
		board.findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		assertEquals(24, rows(board));
		assertTrue(row(board, 22).toString(), row(board, 22).containsAll(Arrays.asList("小林", "来自摄影", "秋天的银杏大道")));
		List<String> topics = row(page(circle, 3), 1);
		assertTrue(topics.toString(), topics.contains("十分钟番茄炒蛋"));

		call("post/add", "token=" + token + "&group_id=3&name=十月共读&content=散文集");
		board.onRefresh();
		settle();
		assertEquals(21, rows(board));
		board.findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		assertEquals(25, rows(board));

		board.performItemClick(null, board.getHeaderViewsCount() + 23, 0);
		PostsDetailActivity post = next(circle);
		assertTrue(shown(post).toString(), shown(post).contains("秋天的银杏大道"));

		TextView badge = (TextView) circle.findViewById(R.id.msgCountTxt);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		circle.findViewById(R.id.publishBtn).performClick();
		MessageActivity messages = next(circle);
		assertTrue(shown(messages).toString(), shown(messages).contains("周六一起拍照吗"));
	}

	/** Signed out, the badge stays hidden and what needs an account opens the login. */
	@Test
	public void signedOutTheCircleAsksForLogin() {
		CircleActivity circle = circleTab();
		assertTrue(row(page(circle, 1), 1).contains("第一次跑完半马"));
		assertFalse(circle.findViewById(R.id.msgCountTxt).isShown());
		circle.findViewById(R.id.publishBtn).performClick();
		assertEquals(LoginActivity.class.getName(), started(circle));

		GroupActivity group = group(1, "摄影");
		group.findViewById(R.id.postBtn).performClick();
		assertEquals(LoginActivity.class.getName(), started(group));
	}

	/**
	 * The group's header and 20 posts a page (data.pages); the footer loads the rest; a row opens its
	 * post. A group without posts shows its hint, also when it reloads on coming back.
	 */
	@Test
	public void groupShowsItsHeaderPagesItsPostsAndOpensOne() {
		String token = signIn().getToken();
		for (int i = 1; i <= 20; i++) {
			call("post/add", "token=" + token + "&group_id=2&name=晨跑打卡" + i + "&content=五公里");
		}
		GroupActivity group = group(1, "跑步");
		ListView list = (ListView) group.findViewById(R.id.xListView1);
		assertEquals("跑步", ((TextView) group.findViewById(R.id.groupNameTxt)).getText().toString());
		assertEquals("一起跑起来", ((TextView) group.findViewById(R.id.descriptionTxt)).getText().toString());
		assertTrue(group.findViewById(R.id.topLayout).isShown());
		assertEquals(20, rows(list));
		assertTrue(texts(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)).contains("晨跑打卡20"));

		group.findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		assertEquals(21, rows(list));
		group.findViewById(R.id.xlistview_footer_content).performClick();
		settle();
		assertEquals(21, rows(list));

		int last = list.getHeaderViewsCount() + 20;
		list.performItemClick(null, last, list.getItemIdAtPosition(last));
		PostsDetailActivity post = next(group);
		assertTrue(shown(post).toString(), shown(post).containsAll(Arrays.asList("第一次跑完半马", "阿青")));
		String html = shadowOf((android.webkit.WebView) post.findViewById(R.id.postsdetail_webView1))
				.getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("腿还在抖") && html.contains("/img/post-2-1.png"));

		ActivityController<GroupActivity> empty = Robolectric.buildActivity(GroupActivity.class,
				tapGroup(circleTab(), 2, "南湖中学")).setup();
		settle();
		empty.pause().resume();
		settle();
		List<String> none = shown(empty.get());
		assertTrue(none.toString(), none.containsAll(Arrays.asList("南湖中学", "南湖中学校友圈", "暂无帖子")));
	}

	@Test
	public void publishedPostWithAPictureIsListedInItsGroup() throws Exception {
		signIn();
		GroupActivity group = group(1, "摄影");
		group.findViewById(R.id.postBtn).performClick();
		Group_ContributeActivity2 page = next(group);
		Intent contract = shadowOf(group).getNextStartedActivityForResult().intent;
		assertEquals("1", contract.getStringExtra("id"));
		type(page, R.id.contribute_etx_title, "湖边日落");
		type(page, R.id.contribute_etx_content, "傍晚的湖面");
		pickPicture(page, byText(page.getWindow().getDecorView(), "添加图片"), false);
		assertEquals("无法读取这张图片", ShadowToast.getTextOfLatestToast());
		pickPicture(page, byText(page.getWindow().getDecorView(), "添加图片"));
		String content = ((EditText) page.findViewById(R.id.contribute_etx_content)).getText().toString();
		assertTrue(content, content.matches("(?s)傍晚的湖面\n<img src=\"http.*/upload/.*\"/>\n"));

		click(page, "发布");
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		shadowOf(group).receiveResult(contract, shadowOf(page).getResultCode(), null);
		settle();
		ListView list = (ListView) group.findViewById(R.id.xListView1);
		View row = list.getChildAt(list.getHeaderViewsCount());
		assertTrue(texts(row).toString(), texts(row).containsAll(Arrays.asList("今日读者", "湖边日落", "傍晚的湖面")));
		assertTrue(row.findViewById(R.id.circle_choice_pic).isShown());
		assertEquals(2, rows(list));
	}

	/** The page refuses empty content itself; an empty title is refused by the server's message. */
	@Test
	public void emptyContentOrTitleIsRefused() {
		signIn();
		Group_ContributeActivity2 page = contribute("1");
		type(page, R.id.contribute_etx_title, "标题");
		type(page, R.id.contribute_etx_content, "   ");
		click(page, "发布");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		type(page, R.id.contribute_etx_title, "");
		type(page, R.id.contribute_etx_content, "只有内容");
		click(page, "发布");
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		assertFalse(page.findViewById(R.id.contribute_loading).isShown());
		assertEquals(1, postsIn("1"));
	}

	/** A photo taken with the camera arrives even when the page was made anew meanwhile. */
	@Test
	public void cameraPhotoReachesAPageMadeAnewMeanwhile() throws Exception {
		signIn();
		ActivityController<Group_ContributeActivity2> page = Robolectric.buildActivity(Group_ContributeActivity2.class,
				new Intent().putExtra("id", "1")).setup();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		gallery(null); // the camera's file is scanned when the camera is started
		byText(page.get().getWindow().getDecorView(), "添加图片").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_photo).performClick();
		Uri photo = shadowOf(page.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(photo.getPath());
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		page.recreate();
		page.get().onActivityResult(2, Activity.RESULT_OK, null); // RESULT_CAMERA
		settle();
		String content = ((EditText) page.get().findViewById(R.id.contribute_etx_content)).getText().toString();
		assertTrue(content, content.contains("/upload/"));
	}

	/** A saved draft comes back on the next visit, and is gone once it is published. */
	@Test
	public void draftIsKeptAndRestoredUntilPublished() throws Exception {
		signIn();
		Group_ContributeActivity2 page = contribute("3");
		type(page, R.id.contribute_etx_title, "十月书单");
		type(page, R.id.contribute_etx_content, "先读散文集");
		click(page, "存草稿");
		assertEquals("保存草稿成功", ShadowToast.getTextOfLatestToast());
		page.finish();

		page = contribute("3");
		assertEquals("十月书单", ((EditText) page.findViewById(R.id.contribute_etx_title)).getText().toString());
		assertEquals("先读散文集", ((EditText) page.findViewById(R.id.contribute_etx_content)).getText().toString());
		click(page, "发布");
		assertEquals(2, postsIn("3"));

		page = contribute("3");
		assertEquals("", ((EditText) page.findViewById(R.id.contribute_etx_title)).getText().toString());
		assertEquals("", ((EditText) page.findViewById(R.id.contribute_etx_content)).getText().toString());

		// a draft whose cached picture no longer loads (here no file can be read there; the host
		// decodes any bytes): the editor stays, the picture as its tag
		String tag = "<img src=\"http://x/upload/gone.png\"/>";
		File dir = Environment.isExternalStorageEmulated() ? page.getExternalFilesDir(null) : page.getFilesDir();
		assertTrue(new File(new File(dir, "image"), MD5Util.getMD5(tag)).mkdir());
		type(page, R.id.contribute_etx_content, "湖边\n" + tag);
		click(page, "存草稿");
		page = contribute("3");
		assertFalse(page.isFinishing());
		assertEquals("湖边\n" + tag, ((EditText) page.findViewById(R.id.contribute_etx_content)).getText().toString());
	}
}
