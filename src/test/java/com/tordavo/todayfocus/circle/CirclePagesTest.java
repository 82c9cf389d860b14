/*
 * Drives the circle tab's secondary pages under Robolectric against the stub server: the world
 * clocks page, a board's "more" list of groups, the masters page, the school verification form and
 * the post search. Each test reaches its page through the CircleTest helpers (circleTab, page,
 * next), acts by clicking and typing, lets requests finish with settle, then checks the shown
 * texts, the started intents, the latest toast and the stub server's tables. One test changes the
 * default time zone, so the zone saved per test instance is restored after every test.
 */
package com.tordavo.todayfocus.circle;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.stubserver.StubServer;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.circle.CircleActivity;
import com.tordavo.todayfocus.ui.circle.GroupActivity;
import com.tordavo.todayfocus.ui.circle.Group_MasterActivity;
import com.tordavo.todayfocus.ui.circle.Group_MoreActivity;
import com.tordavo.todayfocus.ui.circle.Group_More_HomecomingActivity;
import com.tordavo.todayfocus.ui.circle.Group_More_TimeActivity;
import com.tordavo.todayfocus.ui.circle.PostsDetailActivity;
import com.tordavo.todayfocus.ui.circle.SearchActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static com.tordavo.todayfocus.circle.CircleTest.backToMainScreen;
import static com.tordavo.todayfocus.circle.CircleTest.circleTab;
import static com.tordavo.todayfocus.circle.CircleTest.click;
import static com.tordavo.todayfocus.circle.CircleTest.page;
import static com.tordavo.todayfocus.circle.CircleTest.pickPicture;
import static com.tordavo.todayfocus.circle.CircleTest.row;
import static com.tordavo.todayfocus.circle.CircleTest.rows;
import static com.tordavo.todayfocus.circle.CircleTest.shown;
import static com.tordavo.todayfocus.circle.CircleTest.started;
import static com.tordavo.todayfocus.circle.CircleTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6, jobs 3 and 4: the time, more, master and school pages, and the circle search; issue 12, job 2. */
public class CirclePagesTest extends AppHost {

	/**
	 * JUnit builds a new instance for each test method, so this holds the zone in force before
	 * that test ran.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// Without this, later tests in the same JVM would keep the Berlin or Sydney zone set by
		// the clocks test.
		TimeZone.setDefault(zone);
	}

	/**
	 * Callers add a zone's offset before formatting in UTC, so the output is that zone's wall
	 * clock; for example instant 0 plus Shanghai's 28,800,000 ms gives "01 月 01 日\n08:00".
	 */
	private static String clock(long utcMillis) {
		SimpleDateFormat f = new SimpleDateFormat("MM 月 dd 日\nHH:mm");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(utcMillis);
	}

	/**
	 * A missing id makes findViewById return null and the test fails with a NullPointerException.
	 */
	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The circle's time button opens the clocks of US east, central, west and Beijing, daylight saving included. */
	@Test
	public void timePageShowsTheFourClocks() {
		// a device whose own zone keeps daylight saving now (one of the two always does)
		TimeZone berlin = TimeZone.getTimeZone("Europe/Berlin");
		// Puts the device zone inside its daylight saving period, so the expected clocks, computed
		// from each target zone alone, are compared with the page while the device zone is shifted
		// from its raw offset.
		TimeZone.setDefault(berlin.inDaylightTime(new Date()) ? berlin : TimeZone.getTimeZone("Australia/Sydney"));
		CircleActivity circle = circleTab();
		// The before and after times bracket the page's creation; accepting either one tolerates a
		// minute boundary crossed while the page opens.
		long before = System.currentTimeMillis();
		circle.findViewById(R.id.menuBtn).performClick();
		Group_More_TimeActivity time = next(circle);
		long after = System.currentTimeMillis();
		int[] ids = {R.id.usa_east_time, R.id.usa_middle_time, R.id.usa_west_time, R.id.cn_beijing_time};
		String[] zones = {"America/New_York", "America/Chicago", "America/Los_Angeles", "Asia/Shanghai"};
		for (int i = 0; i < ids.length; i++) {
			String shown = text(time, ids[i]);
			// getOffset includes daylight saving at that instant; it is taken at before and reused
			// for after, which is the same unless a zone changes its offset in between.
			long offset = TimeZone.getTimeZone(zones[i]).getOffset(before);
			assertTrue(shown, shown.equals(clock(before + offset)) || shown.equals(clock(after + offset)));
		}
	}

	/** "更多" on a board's page of the circle tab (boards 1 and 2, tabs 1 and 2). */
	private static Group_MoreActivity more(int tab) {
		// Tab 1 shows board 1 and tab 2 shows board 2; next returns the activity the more button
		// started.
		CircleActivity circle = circleTab();
		page(circle, tab).findViewById(R.id.tuijian_more).performClick();
		return next(circle);
	}

	/** A board's groups by letter; follow a group, open one, and the school verification (signed in). */
	@Test
	public void morePageListsGroupsByLetterFollowsAndOpensThem() {
		// Signed in, so the follow buttons send requests instead of opening the login page.
		signIn();
		Group_MoreActivity more = more(1);
		assertEquals(Arrays.asList("D", "P", "S"), texts(more.findViewById(R.id.group_more_scrollbar)));
		ListView list = (ListView) more.findViewById(R.id.group_more_list);
		// Each row shows its letter, the group name and the follow state; in the seed, row 2 (摄影)
		// is already followed by this user.
		assertEquals(Arrays.asList("D", "读书会", "关注"), texts(list.getChildAt(0)));
		assertEquals(Arrays.asList("S", "摄影", "已关注"), texts(list.getChildAt(2)));

		list.getChildAt(1).findViewById(R.id.group_more_collect).performClick();
		settle();
		assertEquals(Arrays.asList("P", "跑步", "已关注"), texts(list.getChildAt(1)));
		// Assumes the users table's first entry is the signed-in user; the group id is stored as a
		// quoted string.
		JsonArray groups = StubServer.table("users").get(0).getAsJsonObject().getAsJsonArray("groups");
		assertTrue(groups.toString(), groups.toString().contains("\"2\""));

		// The row's position is 0, and the intent is expected to carry that group's id "3" and its
		// name.
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent opened = shadowOf(more).getNextStartedActivity();
		assertEquals(GroupActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("3", opened.getStringExtra(GroupActivity.GROUP_ID));
		assertEquals("读书会", opened.getStringExtra("group_name"));
		more.findViewById(R.id.group_more_homecoming).performClick();
		assertEquals(Group_More_HomecomingActivity.class.getName(), started(more));
	}

	/** Signed out, following a group and the school verification open the login. */
	@Test
	public void morePageSignedOutAsksForLogin() {
		// No signIn here, so both the follow button and the verification button are expected to
		// start the login page.
		Group_MoreActivity more = more(2);
		ListView list = (ListView) more.findViewById(R.id.group_more_list);
		assertEquals(Arrays.asList("B", "滨江大学", "关注"), texts(list.getChildAt(0)));
		list.getChildAt(0).findViewById(R.id.group_more_collect).performClick();
		assertEquals(LoginActivity.class.getName(), started(more));
		more.findViewById(R.id.group_more_homecoming).performClick();
		assertEquals(LoginActivity.class.getName(), started(more));
	}

	/**
	 * Issue 12, job 2: the followed tab. Signed out its button opens the login; with nothing followed
	 * the masters page, where a person is followed; a group is followed on "more"; back on the tab
	 * both show.
	 */
	@Test
	public void followedTabLeadsToLoginThenMastersAndShowsWhatIsFollowed() {
		CircleActivity circle = circleTab();
		XListView feed = page(circle, 0);
		assertEquals(Arrays.asList("我关注的小组", "还没有关注的小组", "关注的人的帖子"), row(feed, 0));
		feed.findViewById(R.id.btn).performClick();
		assertEquals(LoginActivity.class.getName(), started(circle));

		// Signs in a second seed user by a direct call and puts it in the app without the login
		// page; group/collect toggles the follow, so afterwards this user follows no group and the
		// button leads to the masters page.
		JsonObject aqing = call("user/login", "username=aqing&password=abc123").getAsJsonObject("data");
		MyApplication.getInstance().setUser(JsonUtil.toBean(aqing.toString(), User.class));
		call("group/collect", "group_id=3&token=" + aqing.get("token").getAsString()); // leaves 读书会
		backToMainScreen();
		feed.findViewById(R.id.btn).performClick();
		Group_MasterActivity master = next(circle);
		ListView list = (ListView) master.findViewById(R.id.group_master_list);
		assertEquals(3, list.getCount());
		// Scans only the rows laid out on screen and keeps the last index whose texts contain 小林;
		// if none matches it stays -1 and getChildAt returns null, failing the next line.
		int xiaolin = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			xiaolin = texts(list.getChildAt(i)).contains("小林") ? i : xiaolin;
		}
		assertTrue(texts(list.getChildAt(xiaolin)).contains("关注"));
		list.getChildAt(xiaolin).findViewById(R.id.group_master_follow).performClick();
		settle();
		assertTrue(texts(list.getChildAt(xiaolin)).contains("已关注"));
		// Position and id are both the row index; the intent must carry that person's userId "2".
		list.performItemClick(list.getChildAt(xiaolin), xiaolin, xiaolin);
		Intent person = shadowOf(master).getNextStartedActivity();
		assertEquals(OtherUserInfoActivity.class.getName(), person.getComponent().getClassName());
		assertEquals("2", person.getStringExtra("userId"));

		// Reuses the circle activity from the start of the test; row 2 on board 1 is 摄影.
		page(circle, 1).findViewById(R.id.tuijian_more).performClick();
		Group_MoreActivity more = next(circle);
		ListView groups = (ListView) more.findViewById(R.id.group_more_list);
		groups.getChildAt(2).findViewById(R.id.group_more_collect).performClick();
		settle();
		assertEquals(Arrays.asList("S", "摄影", "已关注"), texts(groups.getChildAt(2)));

		backToMainScreen();
		// The header row now names the followed group, and the feed has exactly the header plus
		// the two posts of the followed person.
		assertEquals(Arrays.asList("我关注的小组", "摄影", "关注的人的帖子"), row(feed, 0));
		assertEquals(3, rows(feed));
		assertTrue(row(feed, 1).toString(), row(feed, 1).containsAll(Arrays.asList("小林", "你最喜欢的城市公园是哪个？")));
		assertTrue(row(feed, 2).contains("秋天的银杏大道"));
	}

	/** A missing school is refused on the page; with it and a picture the application is sent. */
	@Test
	public void schoolVerificationUploadsItsPictureAndSucceeds() throws Exception {
		// Opened with a null intent and no user signed in.
		Group_More_HomecomingActivity signedOut = open(Group_More_HomecomingActivity.class, null);
		type(signedOut, R.id.group_more_homecoming_name, "王晓");
		type(signedOut, R.id.group_more_homecoming_phone, "13800138000");
		type(signedOut, R.id.group_more_homecoming_school, "滨江大学");
		click(signedOut, "提交"); // no user: nothing is sent
		signedOut.onBackPressed(); // hides the overlay
		// The loading overlay must not stay shown after the refused submit.
		assertFalse(signedOut.findViewById(R.id.loading).isShown());

		signIn();
		Group_MoreActivity more = more(2);
		more.findViewById(R.id.group_more_homecoming).performClick();
		Group_More_HomecomingActivity page = next(more);
		// Counting first lets the later checks see only the application this test adds.
		int applies = StubServer.table("applies").size();
		type(page, R.id.group_more_homecoming_name, "王晓");
		type(page, R.id.group_more_homecoming_phone, "13800138000");
		click(page, "提交");
		// The missing school is refused on the page with a toast, and the unchanged count shows no
		// request reached the server.
		assertEquals("请输学校", ShadowToast.getTextOfLatestToast());
		assertEquals(applies, StubServer.table("applies").size());

		type(page, R.id.group_more_homecoming_school, "滨江大学");
		type(page, R.id.group_more_homecoming_academy, "计算机学院");
		ImageView pic = (ImageView) page.findViewById(R.id.group_more_homecoming_pic);
		// The false flag leads to the unreadable-picture toast, and no upload is expected.
		pickPicture(page, pic, false);
		assertEquals("无法读取这张图片", ShadowToast.getTextOfLatestToast());
		// The stub answers the next upload as busy once, so the first real pick shows the busy
		// toast and the overlay is hidden again; the second pick succeeds.
		StubServer.busyOnce("user/addImage");
		pickPicture(page, pic);
		assertEquals("服务器繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(page.findViewById(R.id.loading).isShown());
		pickPicture(page, pic);
		assertFalse(page.findViewById(R.id.loading).isShown());
		click(page, "提交");
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
		// The new application sits at index applies; school2 holds the academy field, and pic
		// holds the path returned by the earlier upload.
		JsonArray all = StubServer.table("applies");
		assertEquals(applies + 1, all.size());
		JsonObject sent = all.get(applies).getAsJsonObject();
		assertEquals("王晓", sent.get("realname").getAsString());
		assertEquals("计算机学院", sent.get("school2").getAsString());
		assertTrue(sent.toString(), sent.get("pic").getAsString().contains("/upload/"));
	}

	/** The circle's search box finds posts by a word of their title or text; a result opens its post. */
	@Test
	public void circleSearchFindsPostsByKeyword() {
		CircleActivity circle = circleTab();
		circle.findViewById(R.id.searchLayout).performClick();
		SearchActivity search = next(circle);
		// The keyword appears in only one seed post's text, so exactly one result remains once
		// header and footer rows are subtracted.
		type(search, R.id.circle_search_edt, "湖边");
		search.findViewById(R.id.circle_search_btn).performClick();
		settle();
		ListView list = (ListView) search.findViewById(R.id.xListView1);
		List<String> shown = shown(search);
		assertTrue(shown.toString(), shown.contains("你最喜欢的城市公园是哪个？"));
		assertFalse(shown.toString(), shown.contains("秋天的银杏大道"));
		assertEquals(1, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

		// Positions count header rows, so the first result sits right after them; a null view is
		// enough for the click listener here.
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, first);
		assertEquals(PostsDetailActivity.class.getName(), started(search));
	}
}
