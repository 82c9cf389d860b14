/*
 * Drives the app's article page, the screens it opens and the login page under Robolectric,
 * checking both what each screen shows and what the server holds afterwards. Each test opens a
 * page through article or open, then presses views through tap or follow, which call frames after
 * each click so requests, delayed messages and layout finish before any assertion reads the
 * screen. assertShows collects the visible texts of an activity, dialog or view. detail, voteCount
 * and serverPoints read server state back through call, so every action is checked where it was
 * stored as well as on screen. The "todayfocus.server" system property picks the server the app
 * talks to, so a test that points it elsewhere must set it back to server.
 */
package com.tordavo.todayfocus.news;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.stubserver.StubServer;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.FindPasswordActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.main.ChildTypeActivity;
import com.tordavo.todayfocus.ui.main.TagDetailListActivity;
import com.tordavo.todayfocus.ui.my.MyGradeActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.ui.newsDetail.AuthorArticleActivity;
import com.tordavo.todayfocus.ui.newsDetail.CommentActivity;
import com.tordavo.todayfocus.ui.newsDetail.ImageShowActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailShareDialog;
import com.tordavo.todayfocus.ui.newsDetail.SourceWebActivity;
import com.tordavo.todayfocus.view.GiveScoreDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, jobs 5-7: the article page, what it opens, what a reader does there, and the login. */
public class ArticleAndLoginTest extends AppHost {

    /** The article page as a list row opens it (NewsListAdapter: extra "news_id"). */
    private static NewsDetailActivity article(String id) {
        // The page is started with the same "news_id" extra a list row passes; frames runs
        // afterwards so the article request and its loading state are done before the caller reads
        // the page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        NewsDetailActivity page = open(NewsDetailActivity.class, intent.putExtra("news_id", id));
        frames();
        return page;
    }

    /** Lets delayed messages (the page's loading state) and layout passes run too. */
    private static void frames() {
        // After settle, the main looper's clock moves on one second so messages posted with a
        // delay also run; without it the page could still be in its loading state.
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Scrolls the list to its end, where it loads the next page. */
    private static void bottom(ListView list) {
        // Selecting the top first makes each call a fresh scroll to the end, so a second call
        // right after the first scrolls again instead of staying where the list already is.
        list.setSelection(0);
        frames();
        // getCount() - 2 counts header and footer entries, so this lands near the last data rows;
        // for 22 entries it selects position 20.
        list.setSelection(list.getCount() - 2);
        frames();
    }

    private static void tap(View v) {
        // The click only starts the work; frames lets the response and any redraw land before the
        // next assertion.
        v.performClick();
        frames();
    }

    /** Taps a view; returns the screen it opened, which must be a {@code screen}. */
    private static Activity follow(Activity from, View v, Class<?> screen) {
        // The class check makes a tap that opened some other screen fail here rather than at a
        // later text check.
        tap(v);
        Activity to = next(from);
        frames();
        assertEquals(screen, to.getClass());
        return to;
    }

    private static void assertShows(Object screen, String... wanted) {
        // A View is searched as it is, and a Dialog or Activity through its window's decor view,
        // so one text search serves all three; any other type fails the Activity cast.
        View root = screen instanceof View ? (View) screen
                : screen instanceof Dialog ? ((Dialog) screen).getWindow().getDecorView() : ((Activity) screen).getWindow().getDecorView();
        List<String> shown = texts(root);
        // Each wanted string must equal one collected text exactly, not merely sit inside one; the
        // failure message lists everything shown.
        for (String s : wanted) {
            assertTrue(screen.getClass().getSimpleName() + " shows \"" + s + "\": " + shown, shown.contains(s));
        }
    }

    private static JsonObject detail(String id) {
        // Returns the "data" object of the article as the server holds it now, so likes and other
        // counts can be compared with the page.
        return call("article/articleDetail", "article_id=" + id).getAsJsonObject("data");
    }

    private static int voteCount(int option) {
        // Fetches article 606 afresh on each call and returns the "count" of the option at that
        // zero-based index.
        return detail("606").getAsJsonObject("vote").getAsJsonArray("options").get(option).getAsJsonObject().get("count").getAsInt();
    }

    private static int serverPoints(User me) {
        // Reads the user's "jifen" points from the server with the user's token, apart from the
        // copy the app keeps in memory.
        return call("user/afterLogin", "token=" + me.getToken()).getAsJsonObject("data").get("jifen").getAsInt();
    }

    @Test
    public void articlePageShowsTheArticleAndOpensWhatItLinksTo() {
        System.setProperty("todayfocus.server", "http://127.0.0.1:1"); // nothing answers there
        NewsDetailActivity failed = article("101");
        // With no article loaded the comment button must start nothing; the property is then
        // restored so the second open of 101 loads normally.
        failed.findViewById(R.id.commentBtn).performClick(); // no article yet: nothing opens
        assertNull(shadowOf(failed).getNextStartedActivity());
        System.setProperty("todayfocus.server", server);

        NewsDetailActivity page = article("101");
        // title, source, time, clicks (this view is the 2251st), related news, hot comments, keywords
        assertShows(page, "城市轨道交通新线今日开通运营", "城市晚报", "2024-09-28 13:10", "2251",
                "多地发布高温预警 提醒市民注意防暑", "终于开通了，以后上班方便多了！", "交通", "城市");
        WebView web = (WebView) page.findViewById(R.id.webView1);
        // The article body reaches the WebView through loadDataWithBaseURL, so the test checks the
        // HTML handed over rather than a loaded URL.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("开通初期，早晚高峰发车间隔四分钟"));

        // The first child of keyLayout is the first keyword; following it must open the tag list
        // for "交通".
        View keyword = ((ViewGroup) page.findViewById(R.id.keyLayout)).getChildAt(0);
        assertShows(follow(page, keyword, TagDetailListActivity.class), "交通", "国内航线暑期客流创新高");
        assertShows(follow(page, page.findViewById(R.id.categoryName), ChildTypeActivity.class),
                "要闻", "新版医保目录正式执行 百余种药品降价");
        Activity author = follow(page, page.findViewById(R.id.authorLayout), AuthorArticleActivity.class);
        assertShows(author, "城市晚报", "多地发布高温预警 提醒市民注意防暑");
        ListView articles = (ListView) author.findViewById(R.id.xListView1);
        // The stub server is set to refuse the next author-list request once, so the first bottom
        // call fails and the second must fetch the page; the count then leaves out header and
        // footer entries.
        StubServer.busyOnce("category/ArticleList2");
        bottom(articles); // page 2 refused
        bottom(articles); // asked again
        assertEquals(40, articles.getCount() - articles.getHeaderViewsCount() - articles.getFooterViewsCount());

        // a tapped image: the page's script hands the article's images to the "listener" bridge
        String image = server + "/img/news-101-1.png";
        // The image URL must sit in the HTML as an img src; the object registered under "listener"
        // is then called directly with it, as the page's script would.
        assertTrue(html, html.contains("<img src=\"" + image + "\""));
        ((NewsDetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("listener"))
                .showImage(new String[] {image}, image);
        frames();
        Activity viewer = next(page);
        assertEquals(ImageShowActivity.class, viewer.getClass());
        // "1/1" is the viewer's position label for the single image it was given.
        assertShows(viewer, "1/1");

        Activity source = follow(page, page.findViewById(R.id.sourceWebTxt), SourceWebActivity.class);
        assertEquals(server + "/page/101", shadowOf((WebView) source.findViewById(R.id.webView1)).getLastLoadedUrl());
        assertShows(follow(page, page.findViewById(R.id.commentBtn), CommentActivity.class),
                "终于开通了，以后上班方便多了！", "希望周末也能加密班次。", "同感，地铁站离家就五分钟。");
        // Row 0 of the hot comments is used; tapping its author name must open that commenter's
        // profile.
        View commenter = ((ListView) page.findViewById(R.id.commentListView)).getChildAt(0).findViewById(R.id.authorTxt);
        assertShows(follow(page, commenter, OtherUserInfoActivity.class), "小林", "摄影爱好者");
    }

    @Test
    public void signedInReaderLikesCommentsCollectsRewardsVotesAndShares() {
        User me = signIn();
        NewsDetailActivity page = article("606");

        // Article 606 starts one below 33 likes; the new count must show on the page and be stored
        // on the server.
        tap(page.findViewById(R.id.praiseBtn));
        assertEquals("33", ((TextView) page.findViewById(R.id.praiseNumTxt)).getText().toString());
        assertEquals(33, detail("606").get("good").getAsInt());

        tap(page.findViewById(R.id.comment));
        // The comment button opens a dialog; getLatestDialog returns it so the text can be typed
        // and sent.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.content)).setText("早睡确实精神好");
        tap(box.findViewById(R.id.sub));
        assertShows(page, "早睡确实精神好");
        // The new comment must come first in the list, so row 0's praise view is the one liked,
        // and the server's first type=1 comment must be it with one like.
        TextView praise = (TextView) ((ListView) page.findViewById(R.id.commentListView)).getChildAt(0)
                .findViewById(R.id.authorPraise);
        tap(praise);
        assertEquals("1", praise.getText().toString());
        JsonObject stored = call("article/commentList", "type=1&article_id=606").getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("早睡确实精神好", stored.get("contents").getAsString());
        assertEquals(1, stored.get("good").getAsInt());

        tap(page.findViewById(R.id.newsdetail_collection));
        // The collection is confirmed by finding "\"id\":\"606\"" in the raw JSON text of the
        // user's collect list.
        assertTrue(call("user/myCollect", "token=" + me.getToken()).toString().contains("\"id\":\"606\""));

        tap(page.findViewById(R.id.newsdetail_reward));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertShows(reward, "可用积分：120");
        assertShows(follow(page, reward.findViewById(R.id.scoreHelpBtn), MyGradeActivity.class), "今日读者", "如何获得积分");
        ((EditText) reward.findViewById(R.id.scoreEdt)).setText("99999999999");
        tap(reward.findViewById(R.id.scoreComfirmBtn));
        assertEquals("赠送的积分不能多于用户积分", ShadowToast.getTextOfLatestToast());
        ((EditText) reward.findViewById(R.id.scoreEdt)).setText("20");
        tap(reward.findViewById(R.id.scoreComfirmBtn));
        assertEquals(100, MyApplication.getInstance().getUser_2().getJifen());
        assertEquals(100, serverPoints(me));

        View vote = page.findViewById(R.id.newsdetail_theme_linearlayout);
        // One more vote on option 1 gives 31 of 68, and 31 / 68 ≈ 45.6%, shown rounded as 46%.
        tap(((RadioGroup) vote.findViewById(R.id.vote4chat_list)).getChildAt(1)); // 十一点左右, 30 of 67 votes
        tap(vote.findViewById(R.id.newsdetail_theme_submit));
        assertShows(vote, "31票 (46%)");
        assertEquals(31, voteCount(1));

        tap(page.findViewById(R.id.shareBtn));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof NewsDetailShareDialog && share.isShowing());
        tap(share.findViewById(R.id.weixinFriendBtn));
        // The weixinFriendBtn tap ends in a chooser whose wrapped intent carries the share text,
        // which must include the article title.
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        String text = ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("早睡早起真的有用吗"));
    }

    @Test
    public void signedOutTheAccountActionsOpenTheLoginPageWhichReturnsToTheArticle() {
        NewsDetailActivity page = article("606");
        View vote = page.findViewById(R.id.newsdetail_theme_linearlayout);
        // An option is picked first so the submit press is a complete vote apart from the missing
        // sign-in.
        tap(((RadioGroup) vote.findViewById(R.id.vote4chat_list)).getChildAt(0));
        tap(page.findViewById(R.id.shareBtn));
        View shareCollect = ShadowDialog.getLatestDialog().findViewById(R.id.favorBtn);
        View[] actions = {page.findViewById(R.id.newsdetail_reward), page.findViewById(R.id.newsdetail_collection),
                vote.findViewById(R.id.newsdetail_theme_submit), shareCollect};
        // Reward, collect, vote submit and the share dialog's favour button must each start
        // LoginActivity, checked by the started component's class name.
        for (View action : actions) {
            tap(action);
            assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        // No reward dialog may have opened, and option 0 must still have its 12 votes on the
        // server.
        assertFalse(ShadowDialog.getLatestDialog() instanceof GiveScoreDialog);
        assertEquals(12, voteCount(0));

        // signing in there closes the login page; back on the article the reward now opens
        tap(page.findViewById(R.id.newsdetail_reward));
        // This time the started login page is taken up and signed in; the right password finishes
        // it.
        LoginActivity login = next(page);
        ((EditText) login.findViewById(R.id.usernameEdt)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("123456");
        tap(login.findViewById(R.id.loginBtn));
        assertTrue(login.isFinishing());
        // Back on the article, the same reward button now opens a showing GiveScoreDialog with the
        // 120 points.
        tap(page.findViewById(R.id.newsdetail_reward));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof GiveScoreDialog && reward.isShowing());
        assertShows(reward, "可用积分：120");
    }

    @Test
    public void loginSignsInWithTheRightPasswordKeepsTheUserAndSendsTheResetMail() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        EditText password = (EditText) login.findViewById(R.id.passwordEdt);
        View button = login.findViewById(R.id.loginBtn);
        ((EditText) login.findViewById(R.id.usernameEdt)).setText("demo");
        // A username without a password gives "请输入密码"; a wrong password gives "账号或密码错误", keeps the
        // page open and holds no user.
        tap(button);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("654321");
        tap(button);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getInstance().getUser_2());

        password.setText("123456");
        // The right password finishes the page, and the server must answer status 1 for the token
        // now held.
        tap(button);
        assertTrue(login.isFinishing());
        String token = MyApplication.getInstance().getUser_2().getToken();
        assertEquals(1, call("user/afterLogin", "token=" + token).get("status").getAsInt());
        // a restart: a new application reads the user back from the settings
        MyApplication restarted = new MyApplication();
        // attachBaseContext is protected in ContextWrapper, so reflection calls it on a fresh
        // MyApplication; getUser_2 must then return the same token from what the first login
        // stored.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, RuntimeEnvironment.getApplication().getBaseContext());
        assertEquals(token, restarted.getUser_2().getToken());

        Activity find = follow(login, login.findViewById(R.id.forgetPswBtn), FindPasswordActivity.class);
        EditText email = (EditText) find.findViewById(R.id.emailEdt);
        email.setText("reader_2+news@todayfocus.example"); // a well-formed address the server doesn't know
        // The button is taken as the second child of the email field's parent; an unknown address
        // gives "该邮箱未注册" and a known one "邮件发送成功！".
        tap(((ViewGroup) email.getParent()).getChildAt(1));
        assertEquals("该邮箱未注册", ShadowToast.getTextOfLatestToast());
        email.setText("demo@todayfocus.example");
        tap(((ViewGroup) email.getParent()).getChildAt(1)); // its "找回密码" button
        assertEquals("邮件发送成功！", ShadowToast.getTextOfLatestToast());
    }
}
