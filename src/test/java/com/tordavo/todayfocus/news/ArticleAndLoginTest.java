package com.tordavo.todayfocus.news;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3, jobs 5-7: the article page, what it opens, what a reader does there, and the login. */
public class ArticleAndLoginTest extends AppHost {

    /** The article page as a list row opens it. */
    private static NewsDetailActivity article(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class);
        intent.putExtra("news_id", id);
        return open(NewsDetailActivity.class, intent);
    }

    private static List<String> shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void articlePageShowsTheArticleAndOpensWhatItLinksTo() {
        NewsDetailActivity page = article("101");
        List<String> shown = shown(page);
        System.out.println(shown);
        WebView web = (WebView) page.findViewById(R.id.webView1);
        System.out.println(shadowOf(web).getLastLoadDataWithBaseURL().data);
        ListView comments = (ListView) page.findViewById(R.id.commentListView);
        System.out.println(comments.getChildCount() + " " + comments.getCount());
    }
}
