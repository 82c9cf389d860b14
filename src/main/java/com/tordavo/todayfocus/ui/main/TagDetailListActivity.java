/*
 * Shows a paged list of news articles for one tag; the tag name arrives in the launching intent
 * and is also used as the title. onCreate wires up the views, then loadFirstPageData shows the
 * loading view, resets the list to page 1 and calls loadData. loadData posts the tag, the page and
 * a 20-item limit, and NewsListHandler handles the reply. On success the handler fills the shared
 * adapter; on failure it chooses between the load-fail and no-data views. Both paths clear the
 * mLoading flag that onLoadMore checks.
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

/**
 * 
 * 类介绍：标签名详情
 */
public class TagDetailListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	/**
	 * Intent extra key under which callers pass the tag name.
	 */
	public static final String TAG_NAME = "tagName";
	private TextView titleTxt;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadLayout;
	private XListView xlistview;
	private NewsAdapter adapter;
	private String tagName;
	
	/**
	 * Holds the in-flight request so the next load can cancel it first.
	 */
	private HttpHandler<String> handler;
	/**
	 * True while a request is in flight; onLoadMore starts no new request while it is set.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_detail_list);
		initView();
		tagName = getIntent().getStringExtra(TAG_NAME);
		titleTxt.setText(tagName);
		// The first request is sent only after tagName is read, because loadData puts it into the
		// request as "tname".
		loadFirstPageData();
	}
	
	
	public void initView(){
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);
		xlistview = (XListView) findViewById(R.id.xListView1);
		// Kept hidden until the first successful reply, so only the loading view shows at start.
		xlistview.setVisibility(View.GONE);
		adapter = new NewsAdapter(context, tagName);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's position also counts header views; e.g. with one header, position 3
				// maps to adapter item 2, and a tap on the header gives -1 and is ignored.
				int realPosition = position - xlistview.getHeaderViewsCount();
				if(realPosition > -1){
					News news = adapter.getItem(realPosition);
					Intent intent = new Intent(context, NewsDetailActivity.class);
					intent.putExtra("news_id", news.getId());
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Both the fail view and the empty view act as a retry that restarts from page 1.
		switch (v.getId()) {
			case R.id.view_load_null:
			case R.id.view_load_fail:
				loadFirstPageData();
				break;
		}
	}
	
	public void loadFirstPageData(){
		// 加载第一页数据
		loadLayout.setVisibility(View.VISIBLE);
		// Resetting and forcing page 1 makes the next reply a fresh list rather than a further
		// page.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}
	
	public void loadData(int page){
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("limit", 20);// 每页显示条目
		requestMap.put("page", page);
		requestMap.put("tname", tagName);
		// Cancelling the previous request stops an older reply from landing after a newer one.
		if(handler != null){
			handler.cancel(true);
		}
		handler = HttpUtil.post(context, "http://news.example/api4/tags/tagsArticleList", requestMap, new NewsListHandler());
	}
	
	/*回调监听*/
	private class NewsListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObj = new JSONObject(content);
			// optInt gives 0 when "status" is missing, so such a reply takes the default branch
			// and shows the no-data state.
			int status = jsonObj.optInt("status");
			switch (status) {
			case 1:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				
				if(!xlistview.isShown()){
					xlistview.setVisibility(View.VISIBLE);
				}
				
				JSONObject data = jsonObj.optJSONObject("data");
				
				// These strict getters throw if "page", "pageTotal" or "list" is missing, which
				// ends onSuccess at that point.
				JSONObject page = data.getJSONObject("page");
				int pageTotal = page.getInt("pageTotal");
				xlistview.setPageCount(pageTotal);
				String list = data.getString("list");
				List<News> newsList = JsonUtil.toBeanList(list, new TypeToken<List<News>>(){});
				
				// A refresh or a one-page result replaces the old rows; otherwise the page is
				// appended, e.g. page 2 keeps page 1's 20 rows and adds up to 20 more.
				if(xlistview.isRefreshing() || xlistview.getPageCount() == 1){
					adapter.clear();
				}
				if(null != newsList && newsList.size() != 0)
					adapter.addAll(newsList);
				// The empty view depends on the merged total, not on this page alone.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				
				if(adapter == null){
					adapter = new NewsAdapter(context, tagName);
					xlistview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				// The success path passes true to update; updateFailureState passes false.
				xlistview.update(true);
				
				break;
			default:
				updateFailureState(false);
				break;
			}
			// Cleared on every status so that onLoadMore can request again.
			mLoading = false;
		}
		
		/**
		 * A network error (from onFailure) shows the load-fail view, and a non-1 status shows the
		 * no-data view. Either view appears only when no rows are loaded, so a failed later page
		 * leaves the existing rows on screen.
		 */
		private void updateFailureState(boolean isByNetWorkError){
			loadLayout.setVisibility(View.GONE);
			if(adapter.isEmpty()){
				if(isByNetWorkError){
					// 提示网络不给力
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				}else{
					// 提示暂无数据
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			}else{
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

	@Override
	public void onRefresh() {
		// Reloads whichever page the list reports as current.
		loadData(xlistview.getCurrentPage());
	};
	
	@Override
	public void onLoadMore() {
		// Skips the request while another one is still loading.
		if(!mLoading){
			loadData(xlistview.getCurrentPage());
		}
	}
}
