/*
 * Exercises the lists behind the side menu's buttons. Each test opens the menu through MenuHost,
 * presses one button, and compares the list's rows with the server's own reply to the same
 * request, fetched through items(). Row clicks are then checked by what they start: article rows
 * start NewsDetailActivity with the item's id as news_id, people rows open AuthorArticleActivity2
 * with a type extra, and methods open MethodDetailActivity. The paging checks make the server
 * refuse once with busyOnce, then assert that the list keeps its first page, that a second footer
 * tap appends the next page, and that a pull brings it back to the first page. The private helpers
 * at the end find the list view, a hot-page tab's list and single rows.
 */
package com.tordavo.todayfocus.menu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.stubserver.StubServer;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.leftMenu.MethodDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.AuthorArticleActivity2;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's ten lists, grouped by what their rows open. */
public class MenuListsTest extends MenuHost {

    @Test
    public void videoAndPictureListsOpenTheirArticles() {
        openMenu();
        // The two arrays pair up by index: the list behind button i is requested with type i.
        int[] buttons = {R.id.videoBtn, R.id.picBtn};
        String[] types = {"video", "picture"};
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = openList(buttons[i]);
            JsonArray want = items("category/media", "type=" + types[i] + "&page=1&limit=20");
            // More than one item, so row 1 exists for opensArticle.
            assertTrue(want.size() > 1);
            opensArticle(screen, list(screen), want, 1);
        }
    }

    @Test
    public void articleListsOpenTheirArticlesLoadMoreAndRefresh() {
        openMenu();
        int[] buttons = {R.id.articleBtn, R.id.chartBtn, R.id.rankListBtn};
        // The type values line up with the buttons above, in the same order.
        int[] types = {7, 3, 8};
        Activity screen = null;
        for (int i = 0; i < buttons.length; i++) {
            screen = openList(buttons[i]);
            // Each list shows its own server items, and its row 0 opens that article.
            opensArticle(screen, list(screen), items("category/otherAritcle", "type=" + types[i] + "&page=1&limit=20"), 0);
        }
        // the ranking runs over several pages
        ListView ranking = list(screen);
        // The next request to this path is refused, so the first footer tap leaves the list on its
        // first page.
        StubServer.busyOnce("category/otherAritcle");
        loadMore(ranking); // refused
        assertRows(items("category/otherAritcle", "type=8&page=1&limit=20"), "title", ranking);
        loadMore(ranking); // asked again
        // The same items as a single request for 40 means pages one and two now sit in the list in
        // server order.
        assertRows(items("category/otherAritcle", "type=8&page=1&limit=40"), "title", ranking);
        // Pulling down reloads the list with only the first 20 again.
        pull(ranking);
        assertRows(items("category/otherAritcle", "type=8&page=1&limit=20"), "title", ranking);
    }

    @Test
    public void hotListShowsItsTwoTabs() {
        openMenu();
        FragmentActivity hot = openList(R.id.hotBtn);
        // Tab 0 lists the hot=1 items; the refused and the repeated load follow the same pattern
        // as the ranking list.
        assertRows(items("category/otherAritcle", "type=1&hot=1&page=1&limit=20"), "title", tab(hot, 0));
        StubServer.busyOnce("category/otherAritcle");
        loadMore(tab(hot, 0)); // refused
        loadMore(tab(hot, 0)); // asked again
        assertRows(items("category/otherAritcle", "type=1&hot=1&page=1&limit=40"), "title", tab(hot, 0));

        // The box switches the pager to page 1, whose tab lists the hot=2 items.
        hot.findViewById(R.id.notPublishedBox).performClick();
        assertEquals(1, ((ViewPager) hot.findViewById(R.id.viewPager1)).getCurrentItem());
        opensArticle(hot, tab(hot, 1), items("category/otherAritcle", "type=1&hot=2&page=1&limit=20"), 2);
    }

    @Test
    public void peopleListsOpenThePersonsArticles() {
        openMenu();
        // 今日推荐: writers
        Activity writers = openList(R.id.customerBtn);
        // People rows are matched on the name field, not on the title.
        JsonArray want = items("category/otherAritcle", "type=5&page=1&limit=20");
        assertRows(want, "name", list(writers));
        clickRow(list(writers), 1);
        showsArticlesOf(next(writers), want.get(1).getAsJsonObject(), "writer");

        // 真人Talk: sources
        Activity sources = openList(R.id.mediuBtn);
        want = items("category/otherAritcle", "type=4&page=1&limit=20");
        assertRows(want, "name", list(sources));
        clickRow(list(sources), 2);
        showsArticlesOf(next(sources), want.get(2).getAsJsonObject(), "source");

        // 今日译者: three a row, each opens its own writer
        Activity translators = openList(R.id.translateBtn);
        want = items("category/otherAritcle", "type=6&page=1&limit=20");
        // There are exactly three translators, and the list packs three to a row, so there is one
        // row; rows() joins its texts with spaces, in the same order as the names.
        assertEquals(3, want.size());
        List<String> rows = rows(list(translators));
        assertEquals(1, rows.size());
        assertEquals(name(want, 0) + " " + name(want, 1) + " " + name(want, 2), rows.get(0));
        // The row's second slot opens the second translator, index 1.
        row(list(translators), 0).findViewById(R.id.translator_ll2).performClick();
        showsArticlesOf(next(translators), want.get(1).getAsJsonObject(), "writer");
    }

    @Test
    public void aMethodOpensItsDetail() {
        openMenu();
        Activity methods = openList(R.id.methodBtn);
        JsonArray want = items("category/categorys", "id=132");
        assertRows(want, "title", list(methods));
        clickRow(list(methods), 1);
        Activity detail = next(methods);
        assertTrue(detail instanceof MethodDetailActivity);
        JsonObject method = want.get(1).getAsJsonObject();
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(method.get("title").getAsString()));
        assertTrue(shown.toString(), shown.contains(method.get("description").getAsString()));
        // The contents field holds HTML markup; removing every tag gives the plain text the detail
        // page shows, so "<p>a</p>" becomes "a".
        assertTrue(shown.toString(), shown.contains(method.get("contents").getAsString().replaceAll("<[^>]+>", "")));
    }

    /** Rule: following a writer needs a signed-in user; then each press toggles it on the server. */
    @Test
    public void followTogglesWhenSignedInAndAsksForLoginOtherwise() {
        // While signed out, a follow press starts LoginActivity instead of sending a request.
        openMenu();
        Activity writers = openList(R.id.customerBtn);
        Button follow = (Button) row(list(writers), 1).findViewById(R.id.followBtn);
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(writers).getNextStartedActivity().getComponent().getClassName());

        User user = signIn();
        writers = openList(R.id.customerBtn);
        // The request carries the token, so the server's guanzhu flags are those of this user.
        JsonArray want = items("category/otherAritcle", "type=5&page=1&limit=20&token=" + user.getToken());
        String writer = id(want, 0);
        follow = (Button) row(list(writers), 0).findViewById(R.id.followBtn);
        assertEquals("取消关注", follow.getText().toString()); // the seed user follows the first writer
        follow.performClick();
        settle();
        assertEquals("关注", follow.getText().toString());
        // After each press the button label and the server's flag change together: 0 after the
        // first press, 1 after the second.
        assertEquals(0, guanzhu(user, writer));
        follow.performClick();
        settle();
        assertEquals("取消关注", follow.getText().toString());
        assertEquals(1, guanzhu(user, writer));
    }

    /**
     * Looks the writer up on the first 20 writers only and returns that person's guanzhu value for
     * this token; a writer not among them fails the test.
     */
    private static int guanzhu(User user, String writer) {
        JsonArray people = items("category/otherAritcle", "type=5&page=1&limit=20&token=" + user.getToken());
        for (int i = 0; i < people.size(); i++) {
            if (id(people, i).equals(writer)) {
                return people.get(i).getAsJsonObject().get("guanzhu").getAsInt();
            }
        }
        throw new AssertionError(writer + " not listed");
    }

    /** The list shows the server's items; its row {@code index} opens that article's page. */
    private static void opensArticle(Activity screen, ListView list, JsonArray want, int index) {
        // getNextStartedActivity removes the intent from the queue, so each call sees the intent
        // started by its own click.
        assertRows(want, "title", list);
        clickRow(list, index);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id(want, index), detail.getStringExtra("news_id"));
    }

    /** The person's page: their name, and their articles from the server. */
    private static void showsArticlesOf(Activity screen, JsonObject person, String type) {
        // shown() lets the page's delayed display run before its texts and rows are read.
        assertTrue(screen instanceof AuthorArticleActivity2);
        shown();
        assertEquals(type, screen.getIntent().getStringExtra("type"));
        assertTrue(texts(screen.getWindow().getDecorView()).contains(person.get("name").getAsString()));
        // The person's articles come from ArticleList2, keyed by the person's id.
        JsonArray articles = items("category/ArticleList2", "id=" + person.get("id").getAsString() + "&page=1&limit=20");
        assertTrue(articles.size() > 0);
        assertRows(articles, "title", list(screen));
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.xListView1);
    }

    /** The list of the hot page's tab (FragmentPagerAdapter tags its pages by pager id and position). */
    private static ListView tab(FragmentActivity hot, int position) {
        // Only tabs that the pager has already created have a fragment under this tag.
        View page = hot.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager1 + ":" + position).getView();
        return (ListView) page.findViewById(R.id.xListView1);
    }

    private static View row(ListView list, int index) {
        // Builds a new row view from the wrapped adapter; the index has no header offset, unlike
        // clickRow, which adds the header count.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(index, null, list);
    }

    private static String name(JsonArray people, int i) {
        return people.get(i).getAsJsonObject().get("name").getAsString();
    }
}
