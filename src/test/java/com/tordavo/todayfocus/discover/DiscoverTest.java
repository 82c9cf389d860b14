/*
 * Drives the discover page in Robolectric and checks what it shows and what it starts. A bare
 * FragmentActivity hosts a new NewsFindFragment, and the tests then read its tag grid, tap and
 * drag cells, open tag editing and the search panel, and check the activities that are started.
 * The helpers share the host controller field. discover() sets it, editTags() taps the grid's last
 * cell and sends the host to the background, and back() waits for the saves, finishes the editor
 * and brings the same host forward, so editTags() must come before back(). A fresh discover()
 * after an edit shows whether the selection was saved or only held in memory.
 */
package com.tordavo.todayfocus.discover;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.tordavo.todayfocus.AppHost;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.main.NewsFindFragment;
import com.tordavo.todayfocus.ui.main.SearchResultActivity;
import com.tordavo.todayfocus.ui.main.TagChangeActivity;
import com.tordavo.todayfocus.ui.main.TagDetailListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The discover page (NewsFindFragment, hosted in a plain FragmentActivity), tag editing and search. */
public class DiscoverTest extends AppHost {

    /**
     * Label of the grid's last cell, which opens tag editing; every expected cell list below ends
     * with it, even when no tag is chosen.
     */
    private static final String MORE = "+ 更多";

    /**
     * Controller of the current host activity; each discover() call replaces it, so editTags() and
     * back() act on the page built last.
     */
    private ActivityController<FragmentActivity> host;

    /** Creates a host activity showing a new discover page, as a fresh start of the app would. */
    private FragmentActivity discover() {
        // setup() runs create, start and resume, so the activity's fragment manager can commit the
        // fragment straight away.
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewsFindFragment()).commit();
        // commit() only schedules the transaction; running it now attaches the fragment's views,
        // so the grid lookups that follow find them.
        host.get().getSupportFragmentManager().executePendingTransactions();
        settle();
        return host.get();
    }

    private static GridView grid(android.app.Activity a) {
        return (GridView) a.findViewById(R.id.gridView1);
    }

    /** The names in the grid's cells, in order. */
    private static List<String> cells(GridView grid) {
        // Only the children laid out now are read, so the result is the visible cells rather than
        // the adapter's whole count.
        String[] out = new String[grid.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ((TextView) grid.getChildAt(i).findViewById(R.id.nameTxt)).getText().toString();
        }
        return Arrays.asList(out);
    }

    private static void tap(GridView grid, int position) {
        // The child index is the adapter position minus the first visible position, so position 4
        // with nothing scrolled is child 4; the adapter's item id is passed so the listener gets
        // the same arguments a real tap gives.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position,
                grid.getItemIdAtPosition(position));
        settle();
    }

    /** Long-presses the cell at from, moves the finger onto the cell at to and lifts it. */
    private static void drag(GridView grid, int from, int to) {
        View a = grid.getChildAt(from - grid.getFirstVisiblePosition());
        View b = grid.getChildAt(to - grid.getFirstVisiblePosition());
        long down = SystemClock.uptimeMillis();
        // The finger goes down at the centre of cell a; getLeft and getTop are relative to the
        // grid, which is the frame these coordinates need.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN,
                a.getLeft() + a.getWidth() / 2f, a.getTop() + a.getHeight() / 2f, 0));
        // Advancing the main looper past the tap timeout plus the long-press timeout, with 100 ms
        // to spare, lets the long press fire before the finger moves; a move sent earlier would
        // not start a drag.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(
                ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
        float x = b.getLeft() + b.getWidth() / 2f, y = b.getTop() + b.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The move and the up share the target point and the original down time, so the grid reads
        // all three events as one gesture.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_MOVE, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(down, now, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    /** Waits for the tag saves, which the pages run on their own threads. */
    private static void saved() {
        // One five-second deadline covers all the threads together; each join gets only the time
        // left, and at least 1 ms, because join(0) would wait without limit.
        long end = System.currentTimeMillis() + 5000;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only threads whose own class lies in the app's ui.main package are joined; a plain
            // Thread running an app Runnable does not match and is not waited for.
            if (t.getClass().getName().startsWith("com.tordavo.todayfocus.ui.main.")) {
                try {
                    t.join(Math.max(1, end - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early, and any threads not yet joined are left
                    // running.
                    return;
                }
            }
        }
    }

    /** Opens tag editing from the "more" cell, the host going to the background. */
    private TagChangeActivity editTags() {
        GridView grid = grid(host.get());
        // The last position is the more cell.
        tap(grid, grid.getCount() - 1);
        // Pausing and stopping the host puts it in the background as the editor would, so back()
        // can bring it forward with restart().resume() the way the system does.
        host.pause().stop();
        return next(host.get());
    }

    /** Leaves tag editing with back; the discover page comes to the front again. */
    private void back(TagChangeActivity edit) {
        // The taps in the editor save on background threads; waiting first lets the resumed page
        // read the saved order.
        saved();
        edit.onBackPressed();
        // The editor must finish on back; otherwise the discover page would not really be in front
        // again.
        assertTrue(edit.isFinishing());
        host.restart().resume();
        settle();
    }

    @Test
    public void firstLoadShowsServerDefaultsAndCellsOpenTheirPages() {
        // With an unreachable server the first load fails and the failure view shows; the property
        // is set back to the working server before the retry tap.
        System.setProperty("todayfocus.server", "http://127.0.0.1:1"); // nothing answers there
        FragmentActivity page = discover();
        View failed = page.findViewById(R.id.view_load_fail);
        assertEquals(View.VISIBLE, failed.getVisibility());
        System.setProperty("todayfocus.server", server);
        failed.performClick(); // retry
        settle();
        assertEquals(View.GONE, failed.getVisibility());
        GridView grid = grid(page);
        // The server's four default tags come first, then the more cell.
        assertEquals(Arrays.asList("人工智能", "足球", "读书", "美食", MORE), cells(grid));

        // The first tag's list gets the tag name as the tagName extra and must show that tag's
        // article but not an article about another subject.
        tap(grid, 0);
        TagDetailListActivity list = next(page);
        assertEquals("人工智能", list.getIntent().getStringExtra("tagName"));
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("国产大模型发布新版本 推理能力显著提升"));
        assertFalse(shown.toString(), shown.contains("固态电池离量产还有多远"));

        // Position 4 is the more cell, which starts the tag editor.
        tap(grid, 4);
        assertEquals(TagChangeActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editedTagsShowInTheirNewOrderAndSurviveARestart() {
        discover();
        // Lets any save started by the first load finish before the editor opens.
        saved();
        TagChangeActivity edit = editTags();
        GridView grid = grid(edit);
        // Only the first six cells are compared: the four chosen tags, then the first two tags not
        // chosen.
        assertEquals(Arrays.asList("人工智能", "足球", "读书", "美食", "旅行", "新能源"), cells(grid).subList(0, 6));
        // Trace: 足球 becomes unselected and 新能源 selected; the drag moves 新能源 from position 5 to 0,
        // which puts 旅行 at position 5; selecting it gives 新能源, 人工智能, 读书, 美食, 旅行.
        tap(grid, 1);      // unselect 足球
        tap(grid, 5);      // select 新能源
        drag(grid, 5, 0);  // 新能源 first
        tap(grid, 5);      // select 旅行 after the drag
        back(edit);
        List<String> chosen = Arrays.asList("新能源", "人工智能", "读书", "美食", "旅行", MORE);
        assertEquals(chosen, cells(grid(host.get())));

        // A new host and fragment show the same cells, so the order was saved and not just kept by
        // the old fragment.
        assertEquals(chosen, cells(grid(discover())));
    }

    @Test
    public void searchPanelOpensSearchesAndClosesBackToTheTags() {
        FragmentActivity page = discover();
        View tags = page.findViewById(R.id.tagLayout);
        View panel = page.findViewById(R.id.searchLayout);
        // Tapping the search icon shows the search panel in place of the tag layout.
        page.findViewById(R.id.searchIconLayout).performClick();
        assertTrue(panel.isShown());
        assertFalse(tags.isShown());

        EditText keyword = (EditText) page.findViewById(R.id.keywordTxt);
        keyword.setText("航天");
        // Sending the search action runs the search as the keyboard key would; the result activity
        // carries the keyword under SearchResultActivity.KEYWORD.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        SearchResultActivity results = next(page);
        assertEquals("航天", results.getIntent().getStringExtra(SearchResultActivity.KEYWORD));
        List<String> shown = texts(results.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("火星探测器传回高清图像"));
        assertFalse(shown.toString(), shown.contains("固态电池离量产还有多远"));

        // Hiding the panel brings the tags back; five cells (four tags and the more cell) show
        // that searching left the selection unchanged.
        page.findViewById(R.id.hideSearchLayout).performClick();
        assertFalse(panel.isShown());
        assertTrue(tags.isShown());
        assertEquals(5, grid(page).getChildCount());
    }

    /** A saved selection, even an empty one, wins over the server's defaults, also after the news tabs open the database. */
    @Test
    public void savedSelectionOutlivesRestartsAndTheNewsTabs() {
        discover();
        saved();
        TagChangeActivity edit = editTags();
        // Tapping positions 0 to 3 unselects all four default tags, which leaves an empty
        // selection.
        for (int i = 0; i < 4; i++) {
            tap(grid(edit), i);
        }
        back(edit);
        // An empty selection shows only the more cell rather than falling back to the server's
        // defaults.
        assertEquals(Arrays.asList(MORE), cells(grid(host.get())));
        assertEquals(Arrays.asList(MORE), cells(grid(discover())));

        // Opening the main screen with its news tabs must leave the saved empty selection as it
        // is.
        open(MainActivity.class, new Intent());
        assertEquals(Arrays.asList(MORE), cells(grid(discover())));
    }
}
