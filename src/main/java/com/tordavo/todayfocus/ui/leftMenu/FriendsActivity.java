/*
 * Shows a paged list of OtherAritcle entries fetched by POST from a remote endpoint, and opens
 * AuthorArticleActivity2 for the tapped entry. onCreate builds the views and requests page 1.
 * Pull-to-refresh, load-more and taps on the fail or empty views all lead to loadData, whose reply
 * is handled by WriterListHandler. The handler replaces or extends the adapter's contents and
 * switches between the loading, failure, empty and list views that share the screen. The mLoading
 * flag is raised by each request and lowered when its reply is handled, so load-more calls do not
 * overlap.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherAritcle;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.AuthorArticleActivity2;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FriendsActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private XListView xlistview;

    private FriendsAdapter adapter;
    private View loadingLayout;
    private View loadFailLayout;
    private View loadNullLayout;
    
    /**
     * True from the moment loadData sends a request until its reply is handled, in the delayed
     * success runnable or in a failure branch; only onLoadMore reads it.
     */
    private boolean mLoading;//是否正在加载数据
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_friends);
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
        // The list stays hidden until a successful reply, so the loading view is what the user
        // sees first.
        xlistview.setVisibility(View.GONE);
        adapter = new FriendsAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview.setDivider(new ColorDrawable(0xffdcdcdc));
        xlistview.setDividerHeight(1);
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count header rows too, so with one header a tap on position 1 maps to
                // adapter item 0; taps on a header give a negative index and are ignored.
                int i = position - xlistview.getHeaderViewsCount();
                if (i > -1) {
                	Intent it = new Intent(context, AuthorArticleActivity2.class);
                	it.putExtra("type", "source");
                    // The item is passed under the "OtherAritcle" key.
                    it.putExtra("OtherAritcle", adapter.getItem(i));
                    startActivity(it);
                }
            }
        });
    }
    public void contentShare(View view) {
        
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {        
        case R.id.view_load_null:
        case R.id.view_load_fail:
            loadFirstPageData();
            break;
        default:
            break;
        }
    }
    /**
     * Resets the list to page 1 and shows the loading view; used at startup and as the retry
     * action of both the fail view and the empty view.
     */
    public void loadFirstPageData() { 
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();     
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    /**
     * Each call posts one request for 20 items of the given page, and a new WriterListHandler
     * handles its reply.
     */
    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("type", 4);
        requestMap.put("page", page);
        requestMap.put("limit", 20);
        HttpUtil.post(context,"http://www.app-host.example/api4/category/otherAritcle", requestMap,new WriterListHandler());
    }

    @Override
    public void onRefresh() {
        // Unlike onLoadMore, refresh does not check mLoading, so it can send a request while
        // another one is pending.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Skipping while a request is pending keeps the same page from being requested twice when
        // the list end is reached again.
        if(!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    /**
     * 列表数据回调
     */
    private class WriterListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
        	JSONObject response = new JSONObject(content);
            // optInt yields 0 when status is absent, so such a reply takes the default branch like
            // any other status that is not 1.
            int status = response.optInt("status");
            switch (status) {
            case 1:
                loadFailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                JSONObject dataObject = response.optJSONObject("data");
                JSONObject pageObject = dataObject.getJSONObject("page");
                int pageCount = pageObject.getInt("pageTotal");
                xlistview.setPageCount(pageCount);// 此处设置分页的分页数量
                String data = dataObject.getString("list");
                List<OtherAritcle> list = JsonUtil.toBeanList(data, new TypeToken<List<OtherAritcle>>() {});
                // Page 1 and refreshes replace the contents; later pages append, e.g. a third page
                // of 20 after 40 shown items gives 60 rows.
                if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                    adapter.clear();
                }
                if (list != null && list.size() != 0) {
                	adapter.addAll(list);
                }
                // The empty view is set here, before the delayed runnable, so it can appear while
                // the list itself is still hidden.
                loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                if (adapter == null) {
                    adapter = new FriendsAdapter(context);
                    xlistview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                // The list is revealed, updated and mLoading cleared 300 ms later rather than at
                // once.
                new Handler().postDelayed(new Runnable() {
                    public void run() {                      
                        if(!xlistview.isShown()) {
                            xlistview.setVisibility(View.VISIBLE);
                        }
                        xlistview.update(true);
                        mLoading = false;
                    }
                }, 300);
                break;

            default:
                // A status other than 1 is shown as an empty result, not as a network error.
                updateFailureState(false);
                mLoading = false;
                break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            updateFailureState(true);
            mLoading = false;
        }
        
        
        /**
         * The fail or empty view appears only when the adapter holds nothing: the fail view for
         * transport errors, the empty view for a bad status. Items already shown stay visible
         * after a later page fails.
         */
        private void updateFailureState(boolean isNetExcption) {
            loadingLayout.setVisibility(View.GONE);
            if(adapter.isEmpty()) {
                if(isNetExcption) {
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
    }

}
