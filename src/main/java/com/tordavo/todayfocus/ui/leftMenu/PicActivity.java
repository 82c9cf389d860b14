/*
 * Shows a paged list of picture sets fetched from a media endpoint, and opens a set's detail page
 * when it is tapped. onCreate builds the views, then loadFirstPageData resets the list to page 1
 * and calls loadData, which posts the request with MediaListHandler as the callback. The handler
 * fills or extends the PicAdapter and switches among the loading, empty and failure views. The
 * mLoading flag is shared between the request methods and the handler, and it stops onLoadMore
 * from starting a second request while one is running.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Video;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PicActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * These three state views sit over the list: null marks an empty result, fail marks a network
     * failure, and loading covers the first-page fetch.
     */
    private View loadNullLayout;
    private View loadFailLayout;
    private View loadingLayout;
    private XListView xlistview;

    private PicAdapter adapter;

    /**
     * Set when a request starts. On success it is cleared only inside the 300 ms delayed runnable,
     * so load-more calls made during that window are ignored.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_pic);

        initView();
        loadFirstPageData();
    }

    public void initView() {

        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);

        loadingLayout = findViewById(R.id.view_loading);

        xlistview = (XListView) findViewById(R.id.xListView1);
        // Kept hidden until the first page arrives and the delayed runnable in the handler shows
        // it.
        xlistview.setVisibility(View.GONE);
        adapter = new PicAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);

        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // 打开所点图集的详情页
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView counts its header rows in the position, so subtracting them gives the
                // adapter index: with one header, position 3 becomes item 2. Taps on a header or
                // footer fall outside 0..count-1 and are ignored.
                int pos = position - xlistview.getHeaderViewsCount();
                if (pos > -1 && pos < adapter.getCount()) {
                    Video pic = adapter.getItem(pos);

                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("news_id", pic.getId());
                    startActivity(intent);

                }
            }
        });

    }

    public void contentShare(View view) {

    }

    @Override
    public void onClick(View v) {
        // Both the failure view and the empty view act as retry buttons, and each restarts from
        // page 1.
        switch (v.getId()) {
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;

        }
    }

    /**
     * Shows the spinner and hides the list before the request, so the user sees only the loading
     * state until the handler reveals the list.
     */
    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }


    public void loadData(int page) {
        // Both state views are hidden first so that a retry does not keep an old failure or empty
        // message on screen during the new request.
        mLoading = true;

        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "picture");
        params.put("page", page);
        params.put("limit", 20);
        HttpUtil.post(context, "http://www.newsfeed.example/api4/category/media", params, new MediaListHandler());
    }

    @Override
    public void onRefresh() {
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Unlike onRefresh, this checks mLoading, so repeated scroll-to-bottom events cannot send
        // overlapping page requests.
        if (!mLoading) loadData(xlistview.getCurrentPage());
    }

    private class MediaListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {

            JSONObject json = new JSONObject(content);
            int status = json.optInt("status");

            // Only status 1 is read as success. A missing status reads as 0 through optInt and
            // goes to the failure branch.
            switch (status) {
                case 1:
                    loadFailLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);

                    JSONObject dataObj = json.optJSONObject("data");
                    JSONObject pageObj = dataObj.getJSONObject("page");
                    int pageCount = pageObj.getInt("pageTotal");
                    xlistview.setPageCount(pageCount);

                    String listJson = dataObj.getString("list");
                    List<Video> list = JsonUtil.toBeanList(listJson, new TypeToken<List<Video>>() {
                    });

                    // A refresh or page 1 replaces the adapter contents, and any later page is
                    // appended. For example, page 3 with 20 items grows a 40-item list to 60.
                    if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                        adapter.clear();
                    }
                    if (list != null && list.size() != 0) {
                        adapter.addAll(list);
                    }

                    // The empty view depends on the whole adapter, so an empty later page still
                    // leaves earlier items visible.
                    loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    if (adapter == null) {
                        adapter = new PicAdapter(context);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // The list is revealed and told the load succeeded 300 ms after the data
                    // change.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!xlistview.isShown()) {
                                xlistview.setVisibility(View.VISIBLE);
                            }
                            xlistview.update(true);
                            mLoading = false;
                        }
                    }, 300);

                    break;
                default:
                    updateFailureState(false);
                    mLoading = false;
                    break;
            }

        }

        /**
         * With items already shown, both messages stay hidden. With none, a network error shows
         * the failure view and a bad status shows the empty view.
         */
        private void updateFailureState(boolean networkErr) {
            loadingLayout.setVisibility(View.GONE);
            if (adapter.isEmpty()) {
                if (networkErr) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);
                }
            } else {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            }

            xlistview.update(false);
        }

        @Override
        public void onFailure(Throwable error) {
            updateFailureState(true);
            mLoading = false;
        }

    }
}
