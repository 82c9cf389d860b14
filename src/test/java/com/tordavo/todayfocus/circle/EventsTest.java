/*
 * Robolectric tests of the event pages: each test seeds the stub server through the inherited
 * helpers (call, signIn), opens a page the way a reader reaches it, and checks what the page shows
 * or sends back to the server. Event pages are reached through CircleTest's circle tab and its
 * events page at tab 4, so those helpers are shared with the circle tests. Pages load from the
 * server when they are created, so any seeding has to be done before the page is opened. Reopening
 * a page with event() is how a test reads what the server now holds. frames() follows every tap so
 * that posted and delayed work finishes before the asserts.
 */
package com.tordavo.todayfocus.circle;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.stubserver.StubServer;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Activitys;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.circle.ActivitysCommentActivity;
import com.tordavo.todayfocus.ui.circle.ActivitysDetailActivity;
import com.tordavo.todayfocus.ui.circle.CircleActivity;
import com.tordavo.todayfocus.ui.my.MyGameFragment;
import com.tordavo.todayfocus.view.listView.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the event page, reached from the circle tab (issue 12, job 3), joining, likes and comments, the event comment list, the user's event lists. */
public class EventsTest extends AppHost {

    /** The event page, opened from its row on the circle tab's events page. */
    private static ActivitysDetailActivity event(String id) {
        // Builds a new main screen on each call, so calling event() a second time shows the
        // server's current state rather than the old page's.
        CircleActivity circle = CircleTest.circleTab();
        XListView list = CircleTest.page(circle, 4);
        // Walks only the wrapped rows; the item is looked up at header count plus i because
        // getAdapter() also holds the header rows.
        for (int i = 0; i < CircleTest.rows(list); i++) {
            if (((Activitys) list.getAdapter().getItem(list.getHeaderViewsCount() + i)).getId().equals(id)) {
                list.performItemClick(null, list.getHeaderViewsCount() + i, 0);
            }
        }
        // next() takes the page the row click started, and frames() lets its detail, comments and
        // picture loads run.
        ActivitysDetailActivity page = next(circle);
        frames();
        return page;
    }

    /** Issue 12, job 3: the circle tab's events page lists the server's events, newest first. */
    @Test
    public void eventsTabListsTheServersEvents() {
        XListView list = CircleTest.page(CircleTest.circleTab(), 4);
        // Two rows: rows() leaves out the header and footer, and the events page has no groups
        // row.
        assertEquals(2, CircleTest.rows(list));
        // Row 0 is the 2030 event and row 1 the 2024 one, so newest first holds.
        assertEquals(Arrays.asList("滨江夜跑 十公里", "滨江公园南门", "阿青", "活动时间：2030-10-12 19:00"),
                CircleTest.row(list, 0));
        assertEquals(Arrays.asList("八月读书会：城市与记忆", "城东图书馆三楼", "今日读者", "活动时间：2024-08-10 14:00"),
                CircleTest.row(list, 1));
    }

    /**
     * The first settle runs work already queued. The one-second idle releases delayed posts such
     * as animations and image loads. The second settle runs what those posts queued.
     */
    private static void frames() {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
    }

    private static void tap(View v) {
        v.performClick();
        frames();
    }

    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void assertShows(Activity a, String... wanted) {
        List<String> shown = shown(a);
        for (String s : wanted) {
            // The message names the page and the whole list of texts, so a failure shows what the
            // page showed instead.
            assertTrue(a.getClass().getSimpleName() + " shows \"" + s + "\": " + shown, shown.contains(s));
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Another reader comments on an event n times ("评论 1" .. "评论 n", listed newest first). */
    private static void comments(String event, int n) {
        for (int i = 1; i <= n; i++) {
            // No token is sent, so the comments are not the signed-in reader's. The
            // percent-encoded prefix, with + as a space, gives the texts named in the comment
            // above.
            call("article/addComment", "type=3&article_id=" + event + "&contents=" + "%E8%AF%84%E8%AE%BA+" + i);
        }
    }

    @Test
    public void eventPageShowsTheEventAndLoadsMoreComments() {
        // Listed newest first, a first page of 20 out of 25 holds 评论 24 down to 评论 5. That is why
        // 评论 4 must be missing.
        comments("1", 24); // with the seed's one: 25, a first page of 20
        ActivitysDetailActivity page = event("1");
        assertEquals("滨江夜跑 十公里", text(page, R.id.activitysdetail_title));
        assertEquals("参与人数：1人", text(page, R.id.activitysdetail_countjoin));
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.activitysdetail_joinPeople)).getChildCount());
        assertEquals("6", text(page, R.id.praiseNumTxt));
        WebView web = (WebView) page.findViewById(R.id.activitysdetail_webView1);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("2030-10-12 19:00") && html.contains("滨江公园南门")
                && html.contains("沿江跑十公里，配速自定，终点有补给。"));
        ImageView image = (ImageView) page.findViewById(R.id.image);
        // The picture arrives asynchronously, so settle up to 200 times until the drawable is the
        // 40-pixel-wide test bitmap.
        for (int n = 0; n < 200 && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() != 40; n++) {
            settle();
        }
        assertEquals("the event's picture", 40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        ListView list = (ListView) page.findViewById(R.id.commentListView);
        assertEquals(20, list.getAdapter().getCount());
        assertShows(page, "评论 24", "评论 5");
        assertFalse(shown(page).contains("评论 4"));

        // Makes the next commentList request fail once, so the scroll to the bottom that follows
        // asks for page two and is refused.
        StubServer.busyOnce("article/commentList");
        page.findViewById(R.id.scrollView).scrollTo(0, 100000); // the next page, refused
        frames();
        assertFalse(page.findViewById(R.id.view_load_fail).isShown()); // the page stays
        // Scrolls back up first, because loading more starts only when the scroll reaches the end
        // again.
        page.findViewById(R.id.scrollView).scrollTo(0, 0);
        frames();
        page.findViewById(R.id.scrollView).scrollTo(0, 100000); // down to the end of the comments: asked again
        frames();
        // The second request succeeds: all 25 comments, with the seed's comment as the oldest.
        assertEquals(25, list.getAdapter().getCount());
        assertShows(page, "评论 4", "评论 1", "报名了，到时候见！");

        // a video in the content played full screen takes the page's place until "back"
        final boolean[] hidden = {false};
        View video = new View(page);
        // Plays the part of the web view when it asks for full screen. While the custom view is
        // shown, the title view is not in the window.
        shadowOf(web).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                hidden[0] = true;
            }
        });
        assertNull(page.findViewById(R.id.activitysdetail_title));
        // Back has to hide the video through the callback and keep the page open, instead of
        // finishing it.
        page.onBackPressed();
        assertTrue(hidden[0] && !page.isFinishing());
        assertEquals("滨江夜跑 十公里", text(page, R.id.activitysdetail_title));
    }

    @Test
    public void signedInReaderJoinsLikesAndCommentsOnAnEvent() {
        User me = signIn();
        ActivitysDetailActivity page = event("1");
        tap(page.findViewById(R.id.activitysdetail_joinTxt));
        assertEquals("参与活动成功", ShadowToast.getTextOfLatestToast());
        // The count is read from a newly opened page, which proves the server stored the join: 1
        // from the seed plus 1.
        assertEquals("参与人数：2人", text(event("1"), R.id.activitysdetail_countjoin));
        tap(page.findViewById(R.id.activitysdetail_joinTxt));
        assertEquals("您已经参与了这个活动", ShadowToast.getTextOfLatestToast());

        tap(page.findViewById(R.id.praiseBtn));
        assertEquals("7", text(page, R.id.praiseNumTxt));
        // The like count was 6 and goes to 7 after one like. A second tap must leave it at 7, both
        // on this page and when the page is reopened.
        tap(page.findViewById(R.id.praiseBtn)); // once a like is sent the button sends no more
        assertEquals("7", text(page, R.id.praiseNumTxt));
        assertEquals("7", text(event("1"), R.id.praiseNumTxt));

        tap(page.findViewById(R.id.comment));
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.content)).setText("我也去");
        tap(box.findViewById(R.id.sub));
        assertShows(page, "我也去", "今日读者");
        // The list is newest first, so element 0 is the comment just sent; the uid ties it to the
        // signed-in reader.
        String stored = call("article/commentList", "type=3&article_id=1").getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject().toString();
        assertTrue(stored, stored.contains("\"contents\":\"我也去\"") && stored.contains("\"uid\":\"1\""));
    }

    @Test
    public void eventCommentListPagesThroughTheComments() {
        comments("1", 24);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitysCommentActivity.class);
        intent.putExtra(ActivitysCommentActivity.ARTICLE_ID, "1");
        ActivitysCommentActivity list = open(ActivitysCommentActivity.class, intent);
        frames();
        XListView rows = (XListView) list.findViewById(R.id.xListView1);
        // Counts only the comment rows, without the list's header and footer.
        assertEquals(20, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        assertShows(list, "评论 24");
        rows.findViewById(R.id.xlistview_footer_content).performClick();
        frames();
        assertEquals(25, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // Index 24 is the 25th and last row, the seed's comment, which is the oldest.
        int last = rows.getHeaderViewsCount() + 24; // the oldest, the seed's
        assertTrue(texts(rows.getAdapter().getView(last, null, rows)).contains("报名了，到时候见！"));
    }

    /** MyGameFragment has no host in the app: a plain FragmentActivity holds it, as a page would. */
    private static FragmentActivity myEvents(int position) {
        // Adds the fragment into the host's content view. executePendingTransactions creates its
        // view now, before frames() lets its list load.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyGameFragment fragment = new MyGameFragment();
        Bundle args = new Bundle();
        args.putInt(MyGameFragment.POSITION, position);
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        frames();
        return host;
    }

    @Test
    public void myJoinedAndOrganisedEventsOpenTheirEventPage() {
        User me = signIn();
        // Joining event 1 puts it on list 0 (joined). List 1 (organised) holds only event 2, which
        // the signed-in reader runs.
        call("activity/join", "activity_id=1&token=" + me.getToken());
        FragmentActivity joined = myEvents(0);
        assertShows(joined, "滨江夜跑 十公里", "滨江公园南门", "阿青", "活动时间：2030-10-12 19:00");
        assertFalse(shown(joined).contains("八月读书会：城市与记忆"));
        XListView list = (XListView) joined.findViewById(R.id.xListView1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        ActivitysDetailActivity page = next(joined);
        assertEquals("滨江夜跑 十公里", text(page, R.id.activitysdetail_title));

        FragmentActivity organised = myEvents(1);
        assertShows(organised, "八月读书会：城市与记忆", "今日读者");
        assertFalse(shown(organised).contains("滨江夜跑 十公里"));
        list = (XListView) organised.findViewById(R.id.xListView1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("八月读书会：城市与记忆", text(next(organised), R.id.activitysdetail_title));
    }

    /** A real tap: a view that is not clickable takes none. */
    private static void touch(View v) {
        // Sends down and up at the same point 50 ms apart. Going through dispatchTouchEvent lets
        // the view's own touch handling decide, so a view that is not clickable ignores the tap,
        // unlike performClick.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        frames();
    }

    @Test
    public void finishedEventsTakeNoJoinAndSignedOutJoinGoesToLogin() {
        // Signed out, joining opens the login page, and the server's count stays at the seed's 1.
        ActivitysDetailActivity open = event("1"); // ends 2030-10-12 21:00
        View join = open.findViewById(R.id.activitysdetail_joinTxt);
        assertTrue(join.isClickable());
        touch(join);
        assertEquals(LoginActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, call("activity/detail", "activity_id=1").getAsJsonObject("data").get("count_join").getAsInt());

        signIn();
        ActivitysDetailActivity ended = event("2"); // ended 2024-08-10 17:00
        join = ended.findViewById(R.id.activitysdetail_joinTxt);
        // Once an event has ended, its join view is made not clickable and gets the ended
        // background.
        assertFalse(join.isClickable());
        assertEquals(R.drawable.activitys_end, shadowOf(join.getBackground()).getCreatedFromResId());
        touch(join);
        // No dialog appears in response to the tap on an event that has ended.
        assertNull(ShadowDialog.getLatestDialog());
        // A fresh page still shows the server's count, so the tap sent no join.
        assertEquals("参与人数：2人", text(event("2"), R.id.activitysdetail_countjoin));
    }
}
