/*
 * Shows a paged list of translators fetched by an HTTP POST and laid out three to a row by
 * TranslatorAdapter. onCreate builds the views and loads page 1. loadData sends the request, and
 * ListHandler either replaces or appends the adapter's items, switches between the loading, empty
 * and failure overlays, and reveals the list. loadData, the handler and onLoadMore share mLoading,
 * so a load-more scroll cannot send a second request while one is pending. The empty and failure
 * overlays also act as retry buttons that restart from page 1.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherAritcle;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 译者列表
 *
 */
public class TranslatorActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	/**
	 * Stays hidden until a successful response arrives; its current page decides which page
	 * loadData asks for.
	 */
	private XListView xlistview;
	/**
	 * The failure overlay is used for network errors and the empty overlay when nothing was
	 * loaded; both are clickable and retry from page 1.
	 */
	private View loadFailLayout;
	private View loadNullLayout;
    private View loadingLayout;
	
	/**
	 * Set as soon as a request is sent. The failure paths clear it at once, but success clears it
	 * only inside the 300 ms delayed runnable, so onLoadMore ignores scrolls until then.
	 */
	private boolean mLoading;
    
    private TranslatorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_translator);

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
        xlistview.setVisibility(View.GONE);
        
        // Created once; each response only clears or appends to it.
        adapter = new TranslatorAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
    }

    public void contentShare(View v) {
    }

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		}
	}
	
	/**
	 * Shows the loading overlay and hides the list before asking the list for page 1, so a retry
	 * starts from a blank screen.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

    /**
     * Hides both status overlays before posting, so a retry does not leave an old message on
     * screen while the new request runs.
     */
    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        // 拼接url、参数
        HashMap<String, Object> requestMap = new HashMap<>();
        requestMap.put("type", 6);
        requestMap.put("page", page);
        // Asks for 20 items per page.
        requestMap.put("limit", 20);
        // 发送请求
        HttpUtil.post(context, "http://www.newsapp.example/api4/category/otherAritcle", requestMap, new ListHandler());
    }

	@Override
	public void onRefresh() {
		// Reloads the list's current page; the handler clears the adapter while the list is
		// refreshing, so the result replaces the old rows.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	/**
	 * Status 1 counts as success; any other status is treated like an empty result, and onFailure
	 * like a network error.
	 */
	private class ListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
            JSONObject response = new JSONObject(content);
            int returnState = response.optInt("status");

            switch (returnState) {
                case 1:
                    loadFailLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    // 数据解析
                    JSONObject data = response.optJSONObject("data");
                    // pageTotal is handed to the list with setPageCount.
                    JSONObject page = data.getJSONObject("page");
                    int pageCount = page.getInt("pageTotal");
                    xlistview.setPageCount(pageCount);
                    String listJson = data.getString("list");
                    List<OtherAritcle> list = JsonUtil.toBeanList(listJson, new TypeToken<List<OtherAritcle>>() {
                    });
                    // A refresh or a first-page response replaces the contents, and later pages
                    // append. For example, a 20-item page 2 grows 20 translators to 40.
                    if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                        adapter.clear();
                    }
                    if (list == null || list.size() == 0) {
                    } else {
                        adapter.addAll(list);
                    }
                    // 数据为空
                    loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    // 加载数据
                    if (adapter == null) {
                        adapter = new TranslatorAdapter(context);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // After 300 ms the runnable reveals the list, calls update(true) and only then
                    // clears mLoading; it runs on the Looper of the thread that called onSuccess.
                    new Handler().postDelayed(new Runnable() {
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
         * networkError only picks which overlay appears when nothing is loaded yet. If rows
         * already exist, both overlays stay hidden, so the old data remains visible.
         */
        private void updateFailureState(boolean networkError) {
            loadingLayout.setVisibility(View.GONE);

            if (adapter.isEmpty()) {
                if (networkError) {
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
