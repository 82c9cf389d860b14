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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, jobs 5-7: the article page, what it opens, what a reader does there, and the login. */
public class ArticleAndLoginTest extends AppHost {

    /** The article page as a list row opens it (NewsListAdapter: extra "news_id"). */
    private static NewsDetailActivity article(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra("news_id", id);
        NewsDetailActivity page = open(NewsDetailActivity.class, intent);
        frames();
        return page;
    }

    /** Lets delayed messages and layout passes run. */
    private static void frames() {
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void tap(View v) {
        v.performClick();
        frames();
    }

    /** Taps a view and returns the screen it opened. */
    private static Activity follow(Activity from, View v) {
        tap(v);
        Activity to = next(from);
        frames();
        return to;
    }

    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    private static void assertShows(Activity a, String... wanted) {
        List<String> shown = shown(a);
        for (String s : wanted) {
            assertTrue(a.getClass().getSimpleName() + " shows \"" + s + "\": " + shown, shown.contains(s));
        }
    }

    @Test
    public void articlePageShowsTheArticleAndOpensWhatItLinksTo() {
        NewsDetailActivity page = article("101");
        // title, source, time, clicks (this view is the 2251st), related news, hot comments, keywords
        assertShows(page, "城市轨道交通新线今日开通运营", "城市晚报", "2024-09-28 13:10", "2251",
                "多地发布高温预警 提醒市民注意防暑", "终于开通了，以后上班方便多了！", "交通", "城市");
        WebView web = (WebView) page.findViewById(R.id.webView1);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("开通初期，早晚高峰发车间隔四分钟"));

        ViewGroup keywords = (ViewGroup) page.findViewById(R.id.keyLayout);
        Activity tag = follow(page, keywords.getChildAt(0));
        assertTrue(tag instanceof TagDetailListActivity);
        assertShows(tag, "交通", "国内航线暑期客流创新高");

        Activity category = follow(page, page.findViewById(R.id.categoryName));
        assertTrue(category instanceof ChildTypeActivity);
        assertShows(category, "要闻", "新版医保目录正式执行 百余种药品降价");

        Activity author = follow(page, page.findViewById(R.id.authorLayout));
        assertTrue(author instanceof AuthorArticleActivity);
        assertShows(author, "城市晚报", "多地发布高温预警 提醒市民注意防暑");

        // a tapped image: the page's script hands the article's images to the "listener" bridge
        Matcher img = Pattern.compile("<img src=\"([^\"]+)\"").matcher(html);
        assertTrue(img.find());
        ((NewsDetailActivity.JavascriptInterface) shadowOf(web).getJavascriptInterface("listener"))
                .showImage(new String[] {img.group(1)}, img.group(1));
        frames();
        Activity viewer = next(page);
        assertTrue(viewer instanceof ImageShowActivity);
        assertShows(viewer, "1/1");

        Activity source = follow(page, page.findViewById(R.id.sourceWebTxt));
        assertTrue(source instanceof SourceWebActivity);
        assertEquals(server + "/page/101", shadowOf((WebView) source.findViewById(R.id.webView1)).getLastLoadedUrl());

        Activity all = follow(page, page.findViewById(R.id.commentBtn));
        assertTrue(all instanceof CommentActivity);
        assertShows(all, "终于开通了，以后上班方便多了！", "希望周末也能加密班次。", "同感，地铁站离家就五分钟。");

        ListView comments = (ListView) page.findViewById(R.id.commentListView);
        Activity commenter = follow(page, comments.getChildAt(0).findViewById(R.id.authorTxt));
        assertTrue(commenter instanceof OtherUserInfoActivity);
        assertShows(commenter, "小林", "摄影爱好者");
    }

    @Test
    public void signedInReaderLikesCommentsCollectsRewardsVotesAndShares() {
        User me = signIn();
        NewsDetailActivity page = article("606");

        tap(page.findViewById(R.id.praiseBtn));
        assertEquals("33", ((TextView) page.findViewById(R.id.praiseNumTxt)).getText().toString());
        assertEquals(33, detail("606").get("good").getAsInt());

        tap(page.findViewById(R.id.comment));
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.content)).setText("早睡确实精神好");
        tap(box.findViewById(R.id.sub));
        assertShows(page, "早睡确实精神好");
        ListView comments = (ListView) page.findViewById(R.id.commentListView);
        TextView praise = (TextView) comments.getChildAt(0).findViewById(R.id.authorPraise);
        tap(praise);
        assertEquals("1", praise.getText().toString());
        JsonObject stored = call("article/commentList", "type=1&article_id=606").getAsJsonObject("data")
                .getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals("早睡确实精神好", stored.get("contents").getAsString());
        assertEquals(1, stored.get("good").getAsInt());

        tap(page.findViewById(R.id.newsdetail_collection));
        assertTrue(call("user/myCollect", "token=" + me.getToken()).toString().contains("\"id\":\"606\""));

        tap(page.findViewById(R.id.newsdetail_reward));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(texts(reward.getWindow().getDecorView()).contains("可用积分：120"));
        Activity grade = follow(page, reward.findViewById(R.id.scoreHelpBtn));
        assertTrue(grade instanceof MyGradeActivity);
        assertShows(grade, "今日读者", "如何获得积分");
        ((EditText) reward.findViewById(R.id.scoreEdt)).setText("20");
        tap(reward.findViewById(R.id.scoreComfirmBtn));
        assertEquals(100, MyApplication.getInstance().getUser_2().getJifen());
        assertEquals(100, call("user/afterLogin", "token=" + me.getToken()).getAsJsonObject("data").get("jifen").getAsInt());

        View vote = page.findViewById(R.id.newsdetail_theme_linearlayout);
        tap(((RadioGroup) vote.findViewById(R.id.vote4chat_list)).getChildAt(1)); // 十一点左右
        tap(vote.findViewById(R.id.newsdetail_theme_submit));
        assertTrue(texts(vote).toString(), texts(vote).contains("31票 (46%)"));
        assertEquals(31, detail("606").getAsJsonObject("vote").getAsJsonArray("options").get(1)
                .getAsJsonObject().get("count").getAsInt());

        tap(page.findViewById(R.id.shareBtn));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof NewsDetailShareDialog && share.isShowing());
        tap(share.findViewById(R.id.weixinFriendBtn));
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sent.getAction());
        String text = ((Intent) sent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("早睡早起真的有用吗"));
    }

    @Test
    public void signedOutTheAccountActionsOpenTheLoginPageWhichReturnsToTheArticle() {
        NewsDetailActivity page = article("606");
        View vote = page.findViewById(R.id.newsdetail_theme_linearlayout);
        tap(((RadioGroup) vote.findViewById(R.id.vote4chat_list)).getChildAt(0));
        tap(page.findViewById(R.id.shareBtn));
        View shareCollect = ShadowDialog.getLatestDialog().findViewById(R.id.favorBtn);
        View[] actions = {page.findViewById(R.id.newsdetail_reward), page.findViewById(R.id.newsdetail_collection),
                vote.findViewById(R.id.newsdetail_theme_submit), shareCollect};
        for (View action : actions) {
            tap(action);
            Intent started = shadowOf(page).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof GiveScoreDialog);
        assertEquals(12, detail("606").getAsJsonObject("vote").getAsJsonArray("options").get(0)
                .getAsJsonObject().get("count").getAsInt());

        // signing in there closes the login page, and on the article the reward now opens
        tap(page.findViewById(R.id.newsdetail_reward));
        LoginActivity login = next(page);
        ((EditText) login.findViewById(R.id.usernameEdt)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordEdt)).setText("123456");
        tap(login.findViewById(R.id.loginBtn));
        assertTrue(login.isFinishing());
        tap(page.findViewById(R.id.newsdetail_reward));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof GiveScoreDialog && reward.isShowing());
        assertTrue(texts(reward.getWindow().getDecorView()).contains("可用积分：120"));
    }

    @Test
    public void commentsAndRewardsOutsideTheLimitsAreRefusedBeforeSending() {
        User me = signIn();
        NewsDetailActivity page = article("606");
        tap(page.findViewById(R.id.comment));
        Dialog box = ShadowDialog.getLatestDialog();
        EditText content = (EditText) box.findViewById(R.id.content);
        tap(box.findViewById(R.id.sub));
        assertEquals("请先输入内容", ShadowToast.getTextOfLatestToast());
        String hundred = new String(new char[100]).replace('\0', '好');
        content.setText(hundred + "!");
        tap(box.findViewById(R.id.sub));
        assertEquals("评论内容不能多于100字", ShadowToast.getTextOfLatestToast());
        assertTrue(box.isShowing());
        assertEquals(0, call("article/commentList", "type=1&article_id=606").getAsJsonObject("data")
                .getAsJsonArray("list").size());
        content.setText(hundred);
        tap(box.findViewById(R.id.sub));
        assertShows(page, hundred);

        tap(page.findViewById(R.id.newsdetail_reward));
        Dialog reward = ShadowDialog.getLatestDialog();
        EditText score = (EditText) reward.findViewById(R.id.scoreEdt);
        score.setText("121");
        tap(reward.findViewById(R.id.scoreComfirmBtn));
        assertEquals("赠送的积分不能多于用户积分", ShadowToast.getTextOfLatestToast());
        assertEquals(120, call("user/afterLogin", "token=" + me.getToken()).getAsJsonObject("data").get("jifen").getAsInt());
        score.setText("120");
        tap(reward.findViewById(R.id.scoreComfirmBtn));
        assertEquals(0, MyApplication.getInstance().getUser_2().getJifen());
        assertFalse(reward.isShowing());
    }

    private static JsonObject detail(String id) {
        return call("article/articleDetail", "article_id=" + id).getAsJsonObject("data");
    }

    @Test
    public void loginSignsInWithTheRightPasswordKeepsTheUserAndSendsTheResetMail() throws Exception {
        LoginActivity login = open(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        EditText name = (EditText) login.findViewById(R.id.usernameEdt);
        EditText password = (EditText) login.findViewById(R.id.passwordEdt);
        View button = login.findViewById(R.id.loginBtn);

        name.setText("demo");
        tap(button);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        password.setText("654321");
        tap(button);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertNull(MyApplication.getInstance().getUser_2());

        password.setText("123456");
        tap(button);
        assertTrue(login.isFinishing());
        String token = MyApplication.getInstance().getUser_2().getToken();
        assertEquals(1, call("user/afterLogin", "token=" + token).get("status").getAsInt());
        // a restart: a new application reads the user back from the settings
        MyApplication restarted = new MyApplication();
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(restarted, RuntimeEnvironment.getApplication().getBaseContext());
        assertEquals(token, restarted.getUser_2().getToken());
        assertEquals("今日读者", restarted.getUser_2().getNickname());

        Activity find = follow(login, login.findViewById(R.id.forgetPswBtn));
        assertTrue(find instanceof FindPasswordActivity);
        ((EditText) find.findViewById(R.id.emailEdt)).setText("demo@todayfocus.example");
        tap(button(find.getWindow().getDecorView()));
        assertEquals("邮件发送成功！", ShadowToast.getTextOfLatestToast());
    }

    private static Button button(View v) {
        if (v instanceof Button) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i));
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
