package com.tordavo.todayfocus.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.stubserver.StubServer;
import com.tordavo.todayfocus.ui.GuideActivity;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.SplashActivity;
import com.tordavo.todayfocus.ui.main.AdService;
import com.tordavo.todayfocus.ui.newsDetail.StationAdvertisingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, jobs 1-4: launch, splash ad, the choice tab and the category tabs, with their rules. */
public class LaunchAndListsTest extends AppHost {

	@Test
	public void launchShowsTheGuideOnceThenTheMainScreenWithTheColumnTabs() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(AdService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
		pass(900);
		assertNull("the splash waits its second", shadowOf(splash).peekNextStartedActivity());
		pass(200);
		Activity guide = next(splash);
		assertTrue(guide instanceof GuideActivity);
		ViewPager pages = (ViewPager) guide.findViewById(R.id.guidePager);
		pages.setCurrentItem(pages.getAdapter().getCount() - 1);
		pass(0);
		for (int i = 0; i < pages.getChildCount(); i++) {
			View go = pages.getChildAt(i).findViewById(R.id.goToMainActivityBtn);
			if (go.getVisibility() == View.VISIBLE) {
				go.performClick();
			}
		}
		MainActivity main = next(guide);
		pass(400);

		List<String> columns = new ArrayList<String>();
		for (JsonElement c : JsonParser.parseString(main.getString(R.string.column)).getAsJsonObject().getAsJsonArray("data")) {
			columns.add(c.getAsJsonObject().get("name").getAsString());
		}
		assertEquals(columns, texts(main.getLocalActivityManager().getActivity("index").findViewById(R.id.indicator)));

		Activity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
		pass(1100);
		assertTrue("no guide after the first run", next(again) instanceof MainActivity);
	}

	@Test
	public void splashShowsTheStoredAdLongerAndATapOpensItAsAdIoSays() {
		signIn();
		Robolectric.buildService(AdService.class).create();
		pass(0);
		JsonObject ad = call("ad/startad", "").getAsJsonObject("data");
		assertTrue(MyApplication.getInstance().getPreferencesConfig().getString(SplashActivity.AD).contains(ad.get("title").getAsString()));

		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		pass(2000);
		assertNull("an ad keeps the splash up longer", shadowOf(splash).peekNextStartedActivity());
		splash.findViewById(R.id.adImage).performClick();
		Activity page = next(splash);
		assertTrue(page instanceof StationAdvertisingActivity);
		assertTrue(texts(page.getWindow().getDecorView()).contains(ad.get("title").getAsString()));
		String loaded = shadowOf((WebView) page.findViewById(R.id.stationadvertising_wbcontent)).getLastLoadedUrl();
		assertFalse(loaded, loaded.contains("token=")); // the ad page comes over http here
		pass(2000);
		assertNull("after the tap the splash opens nothing more", shadowOf(splash).getNextStartedActivity());

		StubServer.splashAdIo(0);
		Robolectric.buildService(AdService.class).create();
		pass(0);
		Activity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
		second.findViewById(R.id.adImage).performClick();
		Intent browser = shadowOf(second).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(ad.get("adUrl").getAsString(), browser.getDataString());
		pass(3000);
		assertNull("the browser is not covered by the main screen", shadowOf(second).getNextStartedActivity());
	}

	@Test
	public void choiceTabListsTheServersItemsAndShowsThemAgainOffline() {
		List<String> choice = titles(call("category/choice", "page=1&limit=20"));
		ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup();
		pass(400);
		List<String> shown = rows(page(online.get(), 0));
		assertEquals(choice.size(), shown.size());
		assertTrue(shown.get(0).contains(choice.get(0) + "\n"));
		online.pause().stop().destroy();

		offline();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			pass(400);
			ListView list = page(main, 0);
			assertEquals(shown, rows(list));
			assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.view_load_fail).getVisibility());
		} finally {
			System.setProperty("todayfocus.server", server);
		}
	}

	@Test
	public void secondTabShowsTwoColumnsUnderTheBannerAndAnAdRowOpensTheAdPage() {
		JsonObject first = call("category/listArticle", "type_id=1&page=1&limit=20");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pass(400);
		ListView list = page(main, 1);
		TextView bannerTitle = (TextView) list.findViewById(R.id.banner_title);
		assertEquals(first.getAsJsonObject("data").getAsJsonArray("headPic").get(0).getAsJsonObject().get("title").getAsString(), bannerTitle.getText().toString());
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll2).getVisibility());

		String adTitle = null;
		for (JsonElement e : first.getAsJsonObject("data").getAsJsonArray("list")) {
			if ("ad".equals(e.getAsJsonObject().get("type").getAsString())) {
				adTitle = e.getAsJsonObject().get("title").getAsString();
			}
		}
		View adCell = null;
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount() && adCell == null; i++) {
			row = list.getAdapter().getView(i, null, list);
			for (int cell : new int[] {R.id.ll1, R.id.ll2}) {
				if (texts(row.findViewById(cell)).contains(adTitle)) {
					adCell = row.findViewById(cell);
				}
			}
		}
		adCell.performClick();
		Activity ad = next(main);
		assertTrue(ad instanceof StationAdvertisingActivity);
		assertTrue(texts(ad.getWindow().getDecorView()).contains(adTitle));
	}

	@Test
	public void aTabLoadsTheNextPageAtTheBottomAndARefreshStartsOver() {
		JsonObject first = call("category/listArticle", "type_id=2&page=1&limit=20").getAsJsonObject("data");
		int total = first.getAsJsonObject("page").get("total").getAsInt();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pass(400);
		ListView list = page(main, 2);
		assertEquals(20, rows(list).size());

		list.setSelection(list.getCount() - 2);
		pass(400);
		List<String> all = rows(list);
		assertEquals(total, all.size());
		assertEquals(titles(call("category/listArticle", "type_id=2&page=2&limit=20")).get(0), all.get(20).split("\n")[0]);
		list.setSelection(0);
		pass(100);
		list.setSelection(list.getCount() - 2);
		pass(400);
		assertEquals("no page after the last", total, rows(list).size());

		list.setSelection(0);
		pass(100);
		pull(list);
		pass(400);
		assertEquals(all.subList(0, 20), rows(list));
	}

	@Test
	public void eachCategoryKeepsItsOwnRowsAndBannerForOfflineUse() {
		ActivityController<MainActivity> online = Robolectric.buildActivity(MainActivity.class).setup();
		pass(400);
		List<String> second = rows(list(online.get(), 2));
		List<String> third = rows(list(online.get(), 3));
		String banner = ((TextView) list(online.get(), 3).findViewById(R.id.banner_title)).getText().toString();
		online.pause().stop().destroy();

		offline();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			pass(400);
			// the pages beside the shown one, filled from the database without a request
			assertEquals(second, rows(list(main, 2)));
			assertEquals(third, rows(list(main, 3)));
			assertEquals(banner, ((TextView) list(main, 3).findViewById(R.id.banner_title)).getText().toString());
			assertEquals(20, second.size());
			assertFalse(second.equals(third));
		} finally {
			System.setProperty("todayfocus.server", server);
		}
	}

	@Test
	public void twoColumnRowsShowEveryArticleAndABigOneAlone() {
		JsonObject data = call("category/listArticle", "type_id=1&page=1&limit=20").getAsJsonObject("data");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pass(400);
		List<String> rows = rows(page(main, 1));
		StringBuilder all = new StringBuilder();
		for (String row : rows) {
			all.append(row).append('\n');
		}
		for (JsonElement e : data.getAsJsonArray("list")) {
			JsonObject item = e.getAsJsonObject();
			String title = item.get("title").getAsString();
			assertTrue(title + " is shown", all.indexOf(title + "\n") >= 0);
			for (String row : rows) {
				if (item.get("isBig").getAsInt() == 1 && row.startsWith(title + "\n")) {
					assertFalse(title + " fills its row", row.contains(rowTitleAfter(data, title)));
				}
			}
		}
	}

	/** Issue 13, job 1: the second tab pages on past an odd count of cells; the last one shows alone. */
	@Test
	public void twoColumnTabPagesOnPastAnOddCountOfCells() {
		List<String> next = titles(call("category/listArticle", "type_id=1&page=2&limit=20"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		pass(400);
		ListView list = page(main, 1);
		list.setSelection(list.getCount() - 2);
		pass(400);
		List<String> rows = rows(list);
		assertTrue(rows.toString(), rows.get(rows.size() - 1).startsWith(next.get(next.size() - 1) + "\n"));
		View last = list.getAdapter().getView(list.getCount() - list.getFooterViewsCount() - 1, null, list);
		assertEquals(View.INVISIBLE, last.findViewById(R.id.ll2).getVisibility());
	}

	// ---- helpers ----

	/** The title that follows {@code title} in the server's list, or a marker when it is the last. */
	private static String rowTitleAfter(JsonObject data, String title) {
		JsonArray list = data.getAsJsonArray("list");
		for (int i = 0; i < list.size() - 1; i++) {
			if (list.get(i).getAsJsonObject().get("title").getAsString().equals(title)) {
				return list.get(i + 1).getAsJsonObject().get("title").getAsString();
			}
		}
		return "\u0000";
	}

	private static List<String> titles(JsonObject reply) {
		List<String> out = new ArrayList<String>();
		for (JsonElement e : reply.getAsJsonObject("data").getAsJsonArray("list")) {
			out.add(e.getAsJsonObject().get("title").getAsString());
		}
		return out;
	}

	/** Points the app at a port where nothing answers. */
	private static void offline() {
		System.setProperty("todayfocus.server", "http://127.0.0.1:1");
	}

	/** Taps the tab at {@code position} and returns the list of its page. */
	private static ListView page(MainActivity main, int position) {
		Activity index = main.getLocalActivityManager().getActivity("index");
		ViewGroup indicator = (ViewGroup) index.findViewById(R.id.indicator);
		indicator.getChildAt(position).performClick();
		pass(400);
		return list(main, position);
	}

	/** The list of the tab page at {@code position} (the pager keeps the pages beside the shown one). */
	private static ListView list(MainActivity main, int position) {
		Activity index = main.getLocalActivityManager().getActivity("index");
		ViewPager pager = (ViewPager) index.findViewById(R.id.pager);
		Fragment fragment = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
		return (ListView) fragment.getView().findViewById(R.id.choice_xlist);
	}

	/** The texts of each data row of the list (as scrolling through it would show them), one string a row. */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		if (list.getVisibility() != View.VISIBLE) {
			return out;
		}
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			StringBuilder b = new StringBuilder();
			for (String t : texts(row)) {
				b.append(t).append('\n');
			}
			out.add(b.toString());
		}
		return out;
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 460; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 460, 0));
	}

	/** Lets the app's requests, database threads and delayed posts of {@code millis} run. */
	private static void pass(long millis) {
		for (int round = 0; round < 2; round++) {
			long end = System.currentTimeMillis() + 10000;
			while (workerRunning() && System.currentTimeMillis() < end) {
				settle();
			}
			settle();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(round == 0 ? millis : 0));
		}
		settle();
	}

	private static boolean workerRunning() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().matches("Thread-\\d+") && t.isAlive()) {
				return true;
			}
		}
		return false;
	}
}
