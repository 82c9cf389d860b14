/*
 * Shows a paged list of articles fetched from the server and opens an article's detail screen when
 * a row is tapped. onCreate builds the views, then calls loadFirstPageData, which shows the
 * loading view, resets the XListView to page 1 and calls loadData. loadData posts the type, page
 * and limit fields and hands the reply to ArticleListHandler, which parses the JSON, fills the
 * RankingAdapter and switches between the loading, empty and failure views. The mLoading flag is
 * set by loadData and cleared by the handler; only onLoadMore checks it before sending another
 * request.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherAritcle;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 排行界面
 */
public class RankingActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Loading view shown while page one loads; the failure and empty views double as tap targets
     * that retry from page one.
     */
    private View loadFailLayout, loadNullLayout, loadingLayout;
    private RankingAdapter adapter;
    private XListView xlistview;
    /**
     * True from the start of loadData until the handler finishes with the reply; after a
     * successful reply it is cleared only in the delayed runnable.
     */
    private boolean mLoading;

    public void contentShare(View view) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_ranking);
        initView();
        // initView must run first because it assigns the views and the list that loadFirstPageData
        // uses.
        loadFirstPageData();
    }

    public void initView() {

        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.view_loading);
        xlistview = (XListView) findViewById(R.id.xListView1);
        // Hidden until the first successful reply makes it visible in the handler's delayed
        // runnable.
        xlistview.setVisibility(View.GONE);

        adapter=new RankingAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);

        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the list count header rows, so the header count is subtracted;
                // with one header, tapping the first article gives 1, which becomes 0, while
                // tapping the header gives -1 and is ignored.
                position -= xlistview.getHeaderViewsCount();
                if (position > -1) {
                    Intent detatilIntent = new Intent(RankingActivity.this, NewsDetailActivity.class);
                    // The detail screen receives only the article id, under the "news_id" key.
                    detatilIntent.putExtra("news_id", adapter.getItem(position).getId());
                    startActivity(detatilIntent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_load_fail:
            // Tapping either the failure or the empty view restarts from page one.
            case R.id.view_load_null:
                loadFirstPageData();
                break;
        }
    }
    /**
     * 加载数据
     */
    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        // Setting page 1 here makes the reply handler clear the adapter, so a retry replaces the
        // old rows rather than appending to them.
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    public void loadData(int page) {
        mLoading = true;
        // Both overlays are hidden before the request so a stale failure or empty view is not
        // shown while it runs.
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("type",8);
        map.put("page", page);
        // Each request asks for at most 20 articles.
        map.put("limit", 20);
        HttpUtil.post(context,"http://news-site.example/api4/category/otherAritcle",map,new ArticleListHandler());
    }
    @Override
    public void onRefresh() {
        // Unlike onLoadMore, this does not check mLoading, so it can send a request while another
        // is still pending.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }
    private class ArticleListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            // Only status 1 counts as success; any other status goes to updateFailureState(false)
            // and shows the empty view rather than the failure view.
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            switch (status) {
                case 1:// 请求成功
                    loadFailLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    JSONObject obj = object.optJSONObject("data");
                    // getJSONObject, getInt and getString throw JSONException when a key is
                    // missing, and that exception leaves onSuccess, which is declared to throw.
                    JSONObject page = obj.getJSONObject("page");
                    int pageTotal = page.getInt("pageTotal");
                    xlistview.setPageCount(pageTotal);
                    String list = obj.getString("list");

                    List<OtherAritcle> articles = JsonUtil.<OtherAritcle>toBeanList(list, new TypeToken<List<OtherAritcle>>() {
                    });
                    // A refresh or a page-one reply replaces the rows; later pages append, so a
                    // second page of 20 after a first page of 20 leaves 40 rows.
                    if (xlistview.isRefreshing()
                            || xlistview.getCurrentPage() == 1) {
                        adapter.clear();
                    }
                    if (articles != null && articles.size() != 0) {
                        adapter.addAll(articles);
                    }
                    // Checked after the merge, so an empty later page leaves the existing rows
                    // shown and the empty view hidden.
                    loadNullLayout
                            .setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    if (adapter == null) {
                        adapter = new RankingAdapter(RankingActivity.this.context);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // The list is shown and mLoading cleared only after 300 ms, so onLoadMore
                    // stays blocked for that time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!xlistview.isShown())
                                xlistview.setVisibility(View.VISIBLE);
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
         * Shows an overlay only when the adapter holds no rows: the failure view for a network
         * error, the empty view otherwise; rows already loaded stay visible with both overlays
         * hidden.
         */
        private void updateFailureState(boolean neterror) {
            loadingLayout.setVisibility(View.GONE);
            if (adapter.isEmpty()) {
                if (neterror) {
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
            // A transport failure passes true so an empty list shows the tappable failure view.
            updateFailureState(true);
            mLoading = false;
        }
    }
}
