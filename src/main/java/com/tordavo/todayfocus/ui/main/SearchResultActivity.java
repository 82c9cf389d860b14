/*
 * Shows paged news search results for the keyword from the launching intent, and opens a tapped
 * article in NewsDetailActivity. Every load goes through loadData, which posts the keyword with a
 * page size of 20 and the page number. NewsListHandler then parses the reply into the shared
 * adapter and switches between the loading, failure and no-data views. loadFirstPageData resets
 * the list to page 1, while pull-to-refresh and load-more call loadData with the list's current
 * page. The mLoading flag and the handler field are shared between requests and their responses.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * 标签名称
     */
    public static final String TAG_NAME = "tagName";

    /**
     * 搜索关键词
     */
    public static final String KEYWORD  = "keyword";

    private XListView          xlistview;

    private View               loadLayout, loadFailLayout, loadNullLayout;

    /**
     * Comes from the KEYWORD extra and is both the title text and the keywords request parameter.
     */
    private String             keyword;

    private NewsAdapter adapter;

    /**
     * True from the start of loadData until a response or failure is handled; only onLoadMore
     * checks it, so a refresh can start while a request is pending.
     */
    private boolean            mLoading;

    /**
     * 当前请求任务
     */
    private HttpHandler<String> handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_result);
        // Must run before initView, which sets the title from keyword.
        keyword = getIntent().getStringExtra(KEYWORD);
        initView();
        loadFirstPageData();
    }

    public void initView() {
        // 设置标题
        TextView titleTxt = (TextView) this.findViewById(R.id.titleTxt);
        titleTxt.setText(keyword);

        // 加载异常提示
        loadFailLayout = this.findViewById(R.id.view_load_fail);
        loadNullLayout = this.findViewById(R.id.view_load_null);
        String hint = this.getString(R.string.hint_no_data_search);
        TextView loadNullHintTxt = (TextView) this.findViewById(R.id.loadNoDataHint);
        loadNullHintTxt.setText(hint);
        // 设置监听器
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);

        // 设置列表
        loadLayout = this.findViewById(R.id.view_loading);
        xlistview = (XListView) this.findViewById(R.id.xListView1);
        // Stays hidden behind the loading view until the first successful response makes it
        // visible.
        xlistview.setVisibility(View.GONE);

        adapter = new NewsAdapter(context);

        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(SearchResultActivity.this);

        // 设置点击事件
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions include header views: with one header, a tap at position 1 maps
                // to adapter index 0, and a tap on the header gives -1, which is ignored.
                position = position - xlistview.getHeaderViewsCount(); // 实际在 adapter 中的 position
                if (position > -1) {
                    News item = adapter.getItem(position);
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    intent.putExtra("news_id", item.getId());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;
        }
    }

    /**
     * 加载第一页信息
     */
    public void loadFirstPageData() {
        loadLayout.setVisibility(View.VISIBLE);
        // Resets the list to page 1 before requesting, so a retry from the fail or no-data view
        // starts over instead of continuing from the last page.
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("limit", 20);
        requestMap.put("page", page);
        requestMap.put("keywords", keyword);

        // Cancels the previous request, if any, before the new one is stored here.
        if (handler != null) {
            handler.cancel(true);
        }
        // 远程加载新闻数据
        handler = HttpUtil.post(context, "http://news.example/api4/article/search", requestMap,
                new NewsListHandler());
    }

    @Override
    public void onRefresh() {
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Skips load-more while a request is pending, so reaching the bottom repeatedly does not
        // issue duplicate page requests.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    private class NewsListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            // optInt yields 0 for a missing status, which falls to the default branch like any
            // status other than 1.
            int status = json.optInt("status");
            switch (status) {
                case 1: // 正常返回
                    // 加载异常提示视图
                    loadFailLayout.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.GONE);
                    if (!xlistview.isShown()) {
                        xlistview.setVisibility(View.VISIBLE);
                    }
                    JSONObject dataObject = json.optJSONObject("data");
                    // 获取分页信息
                    int pageCount = dataObject.getJSONObject("page").getInt("pageTotal");
                    xlistview.setPageCount(pageCount);

                    // 获取列表数据
                    String listStr = dataObject.getString("list");
                    List<News> list = JsonUtil.toBeanList(listStr,
                            new TypeToken<List<News>>() {
                            });

                    // 如果是刷新操作，清空适配器中的数据
                    if (xlistview.isRefreshing() || xlistview.getPageCount() == 1) {
                        adapter.clear();
                    }
                    // 添加记录
                    if (list != null && list.size() != 0) {
                        adapter.addAll(list);
                    }
                    // 列表为空，显示暂无数据，否则相反
                    loadNullLayout
                            .setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    // 设置适配器
                    if (adapter == null) {
                        adapter = new NewsAdapter(context);
                        xlistview.setAdapter(adapter);
                    } else { // 刷新适配器中的数据
                        adapter.notifyDataSetChanged();
                    }
                    xlistview.update(true);
                    break;
                default:
                    // Any status other than 1 counts as a non-network failure, so an empty list
                    // shows the no-data view.
                    updateFailureState(false);
                    break;
            }
            mLoading = false;
        }

        /**
         * Hides the loading view and picks the hint. With an empty list, networkError true shows
         * the fail view and false shows the no-data view. With items already shown, both hints
         * stay hidden and the old results remain. It ends with update(false), where success calls
         * update(true).
         */
        private void updateFailureState(boolean networkError) {
            loadLayout.setVisibility(View.GONE);
            if (adapter.isEmpty()) { // 如果列表为空
                if (networkError) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);
                }
            } else { // 如果列表不为空
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            }
            xlistview.update(false);
        }

        @Override
        public void onFailure(Throwable error) {
            // Network failures pass true, so an empty list shows the fail view, whose click
            // reloads page 1.
            updateFailureState(true);
            mLoading = false;
        }
    }
}
