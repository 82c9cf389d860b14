package com.tordavo.todayfocus.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's tests start here: the main screen as the app shows it, its menu opened by the user. */
abstract class MenuHost extends AppHost {

    protected MainActivity main;
    /** The news page (IndexActivity) hosted by the main screen; the menu's context. */
    protected Activity page;

    /** Starts the main screen and presses the news page's menu button. */
    protected void openMenu() {
        main = open(MainActivity.class, new Intent());
        page = main.getLocalActivityManager().getCurrentActivity();
        page.findViewById(R.id.menuBtn).performClick();
        settle();
    }

    protected View menuView(int id) {
        return main.getWindow().getDecorView().findViewById(id);
    }

    /** Presses a menu button and shows the list it opens, once its delayed display has run. */
    protected <T extends Activity> T openList(int buttonId) {
        menuView(buttonId).performClick();
        T list = next(page);
        shown();
        return list;
    }

    /** Lets the lists' 300 ms display step run after their requests. */
    protected static void shown() {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        settle();
    }

    /** The texts of each data row, rendered as the list renders them. */
    protected static List<String> rows(ListView list) {
        ListAdapter a = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(String.join(" ", texts(a.getView(i, null, list))));
        }
        return out;
    }

    /** Asserts that row i shows the i-th server item's field, for every item and no more rows. */
    protected static void assertRows(JsonArray items, String field, ListView list) {
        List<String> rows = rows(list);
        assertEquals(rows.toString(), items.size(), rows.size());
        for (int i = 0; i < items.size(); i++) {
            String want = items.get(i).getAsJsonObject().get(field).getAsString();
            assertTrue(rows.get(i) + " lacks " + want, rows.get(i).contains(want));
        }
    }

    /** The list of a paged reply (data.list), or the data array itself. */
    protected static JsonArray items(String path, String form) {
        JsonElement data = call(path, form).get("data");
        return data.isJsonArray() ? data.getAsJsonArray() : data.getAsJsonObject().getAsJsonArray("list");
    }

    protected static String id(JsonArray items, int i) {
        return items.get(i).getAsJsonObject().get("id").getAsString();
    }

    protected static void clickRow(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The list's footer: tapping it loads the next page; its text tells whether more exist. */
    protected static View footer(ListView list) {
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    protected static void loadMore(ListView list) {
        footer(list).performClick();
        shown();
    }

    /** Pulls the list down past its header and lets go, as a finger does. */
    protected static void pull(ListView list) {
        long t = SystemClock.uptimeMillis();
        int[] ys = {10, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        shown();
    }
}
