/*
 * Shows a paged list of articles for one sub-category, whose id and title come from the launching
 * Intent. onCreate reads the extras, builds the views and requests page 1. loadData posts limit,
 * page, type and type_id, and keeps only the newest HttpHandler, cancelling any earlier one.
 * NewsListHandler fills the adapter and switches between the loading, empty and failure layouts.
 * XListView's refresh and load-more callbacks call loadData again with its current page, and
 * mLoading stops load-more from overlapping a pending request.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.NewsList;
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

/**
 * @ClassName: ChildTypeActivity
 * @Description: 子分类列表页
 */
public class ChildTypeActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener
{
    /**
     * Intent extra keys; id becomes the type_id request parameter and title the header text.
     */
    public static final String ID = "id";
    public static final String TITLE = "title";

    private String id, title;
    /**
     * Set when loadData sends a request and cleared when the handler's success or failure path
     * ends; only onLoadMore reads it.
     */
    private boolean mLoading;

    private NewsListAdapter adapter;
    private XListView xlistview;

    private View loadFailLayout, loadNullLayout;// 加载失败/没有数据布局

    private View loadLayout;// 加载布局

    /**
     * The request in flight, kept so the next loadData can cancel it.
     */
    private HttpHandler<String> handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        id = getIntent().getStringExtra(ID);
        title = getIntent().getStringExtra(TITLE);
        initView();
        loadFirstPageData();
    }

    public void initView()
    {
        // 标题
        TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
        titleTxt.setText(title);
        // 加载失败， 没有数据
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);

        // 搜索无结果时的提示
        String noSearch = this.getString(R.string.hint_no_data_search);
        TextView loadNoDataHint = (TextView) findViewById(R.id.loadNoDataHint);
        loadNoDataHint.setText(noSearch);

        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        // 加载布局
        loadLayout = findViewById(R.id.view_loading);
        xlistview = (XListView) findViewById(R.id.xListView1);
        // Stays hidden until the first successful reply makes it visible.
        xlistview.setVisibility(View.GONE);

        adapter = new NewsListAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Positions count header rows too, so with one header view a tap at position 3
                // maps to adapter item 2; taps on a header give a negative p and are ignored.
                int p = position - xlistview.getHeaderViewsCount();
                if (p > -1)
                {
                    Intent intent = new Intent(ChildTypeActivity.this, NewsDetailActivity.class);
                    intent.putExtra("news_id", adapter.getItem(p).getId());
                    startActivity(intent);

                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.view_load_null:
            case R.id.view_load_fail:
                // Tapping either the empty or the failure view retries from page 1.
                loadFirstPageData();
                break;

            default:
                break;
        }

    }

    // 加载第一页数据
    public void loadFirstPageData()
    {
        // The list is hidden behind the loading layout until the handler reports back.
        loadLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    /**
     * 
     * @Title: loadData
     * @Description: 数据加载
     * @param nextPage
     * @return void 返回类型
     */
    public void loadData(int nextPage)
    {
        // Both state layouts are hidden for the new request; the handler decides which one to show
        // again.
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        HashMap<String, Object> params = new HashMap<String, Object>();

        // Pages of 20 rows; page is the number XListView tracks.
        params.put("limit", 20);
        params.put("page", nextPage);
        params.put("type", "article");
        params.put("type_id", id);

        if (handler != null)
        {
            // The earlier request is cancelled before a new one starts, so at most one list
            // request from this screen is in flight.
            handler.cancel(true);
        }

        handler = HttpUtil.post(this, "http://www.newsapp.example/api4/category/listArticle", params, new NewsListHandler());

    }

    private class NewsListHandler extends HttpResponseHandler
    {

        @Override
        public void onSuccess(String result) throws Exception
        {
            JSONObject jo = new JSONObject(result);

            int status = jo.optInt("status");
            switch (status)
            {
                case 1:
                    loadFailLayout.setVisibility(View.GONE);
                    loadLayout.setVisibility(View.GONE);
                    // isShown is false while the list is GONE, as it is after loadFirstPageData.
                    if (!xlistview.isShown())// 第一次加载数据
                    {
                        xlistview.setVisibility(View.VISIBLE);
                    }
                    JSONObject jdata = jo.optJSONObject("data");

                    // Unlike the opt calls above, these throw when page or pageTotal is absent,
                    // which ends onSuccess before the list is touched.
                    int pageCount = jdata.getJSONObject("page").getInt("pageTotal");
                    xlistview.setPageCount(pageCount);

                    String listStr = jdata.getString("list");
                    List<NewsList> newList = JsonUtil.toBeanList(listStr, new TypeToken<List<NewsList>>()
                    { });

                    // A pull refresh or a single-page result replaces the rows; otherwise the page
                    // is appended, e.g. page 2 of 5 adds its rows after page 1's.
                    if (xlistview.isRefreshing() || xlistview.getPageCount() == 1)
                    {
                        adapter.clear();
                    }

                    if (newList != null && newList.size() != 0)
                    {
                        adapter.addAll(newList);
                    }
                    // The empty view depends on all rows now in the adapter, not only on this
                    // page.
                    loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    if (adapter == null)
                    {
                        adapter = new NewsListAdapter(context);
                        xlistview.setAdapter(adapter);
                    }
                    else
                    {
                        adapter.notifyDataSetChanged();
                    }

                    // 加载更多数据结束
                    xlistview.update(true);

                    break;
                default:
                    // Any status other than 1 counts as no data, not as a network failure, so the
                    // empty layout shows if no rows exist.
                    updateFailureState(false);
                    break;
            }

            mLoading = false;

        }

        private void updateFailureState(boolean fail)
        {
            loadLayout.setVisibility(View.GONE);
            // With rows already shown, both state layouts stay hidden, so a failed refresh or next
            // page leaves the existing list in place.
            if (adapter.isEmpty())// 没有缓存数据
            {
                if (fail)
                {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                }
                else
                {

                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);

                }
            }
            else
            {
                loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            }

            // 加载更多数据结束
            xlistview.update(false);
        }

        @Override
        public void onFailure(Throwable e)
        {
            updateFailureState(true);
            mLoading = false;
        }

    }

    @Override
    public void onRefresh()
    {
        // Refresh does not check mLoading; a pending request is cancelled inside loadData instead.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore()
    {
        // Load-more is skipped while a request is pending, so repeated scroll triggers don't
        // cancel and reissue the same page.
        if (!mLoading)
            loadData(xlistview.getCurrentPage());
    }
}
