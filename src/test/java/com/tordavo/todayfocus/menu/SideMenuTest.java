/*
 * Checks the side menu's own controls on the main screen that openMenu() shows. The hot-keyword
 * flow must hold the server's keywords in order. Typing a keyword or pressing a keyword button
 * opens SearchResultActivity titled with that keyword and listing the server's matches, blank
 * input only shows a prompt, and loading more stops after the last page. type() drives the menu's
 * search box, and search() adds the cast of the activity that follows to SearchResultActivity.
 */
package com.tordavo.todayfocus.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.main.SearchResultActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.view.FlowLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu itself: its hot keywords and its search box. */
public class SideMenuTest extends MenuHost {

    @Test
    public void menuButtonOpensTheMenuWithTheServersHotKeywords() {
        openMenu();
        assertTrue(main.getResideMenu().isOpened());
        FlowLayout flow = (FlowLayout) menuView(R.id.flowLayout1);
        assertTrue(flow.isShown());
        // The keywords request has an empty form; its data is a plain array of strings, which
        // items() returns unchanged.
        JsonArray keywords = items("category/keywords", "");
        List<String> want = new ArrayList<String>();
        for (int i = 0; i < keywords.size(); i++) {
            want.add(keywords.get(i).getAsString());
        }
        // The flow's texts must equal the keywords one for one and in the same order.
        assertEquals(want, texts(flow));
    }

    @Test
    public void typingAKeywordOpensItsResults() {
        openMenu();
        SearchResultActivity result = search("人工智能");
        assertEquals("人工智能", ((TextView) result.findViewById(R.id.titleTxt)).getText().toString());
        ListView list = (ListView) result.findViewById(R.id.xListView1);
        JsonArray found = items("article/search", "keywords=人工智能&page=1&limit=20");
        // Four matches fit on one page, so every row is checked and one is clicked.
        assertEquals(4, found.size());
        assertRows(found, "title", list);

        clickRow(list, 1);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(id(found, 1), detail.getStringExtra("news_id"));
    }

    @Test
    public void aKeywordButtonOpensItsResults() {
        openMenu();
        FlowLayout flow = (FlowLayout) menuView(R.id.flowLayout1);
        View button = null;
        for (int i = 0; i < flow.getChildCount(); i++) {
            // Scans every child; if more than one shows this text, the last one is used.
            if ("国足".equals(((TextView) flow.getChildAt(i)).getText().toString())) {
                button = flow.getChildAt(i);
            }
        }
        button.performClick();
        SearchResultActivity result = next(page);
        assertEquals("国足", ((TextView) result.findViewById(R.id.titleTxt)).getText().toString());
        assertRows(items("article/search", "keywords=国足&page=1&limit=20"), "title",
                (ListView) result.findViewById(R.id.xListView1));
    }

    /** Rule: the typed keyword is trimmed; nothing left means a prompt and no search. */
    @Test
    public void aBlankKeywordIsRefusedAndAPaddedOneTrimmed() {
        openMenu();
        // Both the empty string and one of spaces only count as blank once trimmed.
        for (String blank : new String[] {"", "   "}) {
            type(blank);
            assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
            // No activity started means no search was made.
            assertNull(shadowOf(page).getNextStartedActivity());
            // Clearing the toasts keeps each round's check, and the check after the loop, from
            // seeing an older toast.
            ShadowToast.reset();
        }
        type("  国足 ");
        assertNull(ShadowToast.getLatestToast());
        // The extra holds the keyword with its padding removed.
        assertEquals("国足", shadowOf(page).getNextStartedActivity().getStringExtra("keyword"));
    }

    /** Rule: a result list's last page ends the list: all matches once, and no more offered. */
    @Test
    public void loadingMoreStopsAtTheLastPage() {
        openMenu();
        SearchResultActivity result = search("新");
        ListView list = (ListView) result.findViewById(R.id.xListView1);
        JsonArray all = items("article/search", "keywords=新&page=1&limit=40");
        // 30 matches make two pages: 20 rows at first and a footer offering more, then 10 more
        // rows and a footer saying there are none.
        assertEquals(30, all.size());
        assertEquals(20, rows(list).size());
        assertEquals("查看更多", texts(footer(list)).get(0));

        loadMore(list);
        assertRows(all, "title", list);
        assertEquals("没有更多了", texts(footer(list)).get(0));
        // Another tap on a finished list must add no row, so the 30 rows still match the server
        // once each.
        loadMore(list);
        assertRows(all, "title", list);
    }

    /** Opens the search box, types the text and presses the keyboard's search key. */
    private void type(String text) {
        // Tapping the search row must bring up the text box, which the assertion below checks.
        menuView(R.id.searchLayout).performClick();
        EditText box = (EditText) menuView(R.id.searchEdt);
        assertTrue(box.isShown());
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    /**
     * Types the keyword and returns the activity that follows, cast to SearchResultActivity.
     */
    private SearchResultActivity search(String keyword) {
        type(keyword);
        Activity result = next(page);
        return (SearchResultActivity) result;
    }
}
