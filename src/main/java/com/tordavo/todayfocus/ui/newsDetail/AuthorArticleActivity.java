/*
 * Shows one author's name, description and round avatar from a NewsDetail.Head passed in the
 * intent, then a paged list of that author's articles. onCreate finishes the activity when the
 * extra is missing or of another type; otherwise initView wires the views and loadFirstPageData
 * posts page 1. Each request from loadData, onRefresh or onLoadMore is answered by
 * ArticleListHandler, which fills the shared adapter, sets the page count on the list view and
 * switches between the loading, failure and empty layouts. mLoading is set when a request starts
 * and cleared when its handler finishes, and onLoadMore does nothing while it is set.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.NewsDetail;
import com.tordavo.todayfocus.model.NewsList;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.main.NewsListAdapter;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.L;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 查看作者的新闻列表
 */
public class AuthorArticleActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	
	/**
	 * Intent extra key under which the caller puts a NewsDetail.Head; any other value, or none,
	 * makes onCreate finish.
	 */
	public static final String HEAD = "head";

	private XListView xlistview;
	private NewsListAdapter adapter;
	/**
	 * True from the start of loadData until the handler is done, which is 300 ms after a success
	 * and at once on failure or a non-1 status.
	 */
	private boolean mLoading;
	
	private View loadLayout, loadFailLayout, loadNullLayout;
	
	/**
	 * Author header from the intent; its id and type are sent with every list request, and its id
	 * opens the profile screen.
	 */
	private NewsDetail.Head head;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_friends);
		
		Serializable obj = getIntent().getSerializableExtra(HEAD);
		// instanceof is false for null, so a missing extra closes the screen before initView,
		// which reads head without a check.
		if (obj instanceof NewsDetail.Head) {
			head = (NewsDetail.Head)obj;
			L.i("head:"+ head); 
			initView();
			loadFirstPageData();
		}
		else {
			finish();
		}
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		findViewById(R.id.friends_title2).setVisibility(View.VISIBLE);
		//头像、名字
		TextView nameTxt = (TextView) findViewById(R.id.left_menu_friends_name);
		nameTxt.setOnClickListener(this);
		nameTxt.setText(head.getName());  
	    //基本信息	
		((TextView) findViewById(R.id.left_menu_friends_dec)).setText(head.getDescription());  
		final int width = (int) context.getResources().getDimension(R.dimen.avatar_width);
		DisplayImageOptions options = CommonUtil.getRoundedImageBuilder(width).build();
		ImageView icon = (ImageView) findViewById(R.id.left_menu_friends_icon);
		icon.setOnClickListener(this);
		ImageLoader.getInstance().displayImage(head.getIcon(), icon, options);
		
		//加载状态
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading); 
		xlistview = (XListView) findViewById(R.id.xListView1);
		// The list stays hidden until a successful response reveals it.
		xlistview.setVisibility(View.GONE);
		adapter = new NewsListAdapter(context, false);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		//列表事件
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count the list's header rows first, so subtracting them gives the
				// adapter index; with one header, position 3 maps to item 2, and a tap on the
				// header gives -1 and is ignored.
				int index = position- xlistview.getHeaderViewsCount();
				if(index > -1) {
					NewsList news = (NewsList) adapter.getItem(index);
					Intent intent = new Intent(context, NewsDetailActivity.class);
					intent.putExtra("news_id", news.getId());
					startActivity(intent);
				}	
			}});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the empty or failure layout retries from page 1.
			case R.id.view_load_null:
			case R.id.view_load_fail:
				loadFirstPageData();
				break;
			case R.id.left_menu_friends_icon:
			case R.id.left_menu_friends_name:
				if (head != null) {
					Intent intent = new Intent(context, OtherUserInfoActivity.class);
					intent.putExtra("userId", head.getId());
					startActivity(intent);
				}
                break;
		}	
	}
	
	//加载第一页
	public void loadFirstPageData() {
		// Starts over: shows the loading layout, hides the list and puts the list view back on
		// page 1 before the request.
		loadLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	public void loadData(int page) {
		// Set before posting so onLoadMore cannot start a second request while this one is
		// pending.
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();		
		requestMap.put("id", head.getId());
		requestMap.put("type", head.getType());
		// Fixed page size of 20; page is the list view's current page, which loadFirstPageData
		// sets to 1.
		requestMap.put("limit", 20);
		requestMap.put("page", page);
		HttpUtil.post(context, "http://api.newsapp.example/api4/category/ArticleList2", requestMap, new ArticleListHandler());
	}
	
	@Override
	public void onRefresh() {
		//加载数据		
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (mLoading == false) {
			loadData(xlistview.getCurrentPage());
		}
	}
	
	/**
	 * 文章列表结果处理
	 */
	private class ArticleListHandler extends HttpResponseHandler {
		
		@Override
		public void onSuccess(final String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			// optInt gives 0 when status is absent, which falls to the default branch like any
			// other non-1 value.
			int status = jsonObject.optInt("status");
			switch (status) {
				case 1:
					loadFailLayout.setVisibility(View.GONE); 
					loadLayout.setVisibility(View.GONE);
					JSONObject jsonData = jsonObject.optJSONObject("data");
					//页数
					int pageCount = jsonData.getJSONObject("page").getInt("pageTotal");
					xlistview.setPageCount(pageCount);
					//列表data
					String json = jsonData.getString("list"); 
					List<NewsList> list = JsonUtil.toBeanList(json, new TypeToken<List<NewsList>>() {});
					//刷新，第一页
					if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
						adapter.clear();
					}
					//增加
					if (list != null && list.size() != 0) {
						adapter.addAll(list);
					}
					// The empty layout shows only when the adapter holds no rows after clearing
					// and appending.
					loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
					//刷新
		    		if (adapter == null) {
		    			adapter = new NewsListAdapter(context);
		    			xlistview.setAdapter(adapter);
		    		}
		    		else {
		    			adapter.notifyDataSetChanged();
		    		}
					//延时显示列表
					Handler handler = new Handler();
		    		// The list is revealed and mLoading cleared 300 ms later on the looper of the
		    		// thread running onSuccess; until then onLoadMore still sees a load in
		    		// progress.
		    		handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (xlistview.isShown() == false) {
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
		 * Hides the loading layout; with no rows it shows the failure layout for an HTTP error or
		 * the empty layout for a non-1 status, and with rows already listed it hides both so the
		 * earlier rows stay visible.
		 */
		private void updateFailureState(boolean isHttpFailure) {
			loadLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (isHttpFailure) {
					loadFailLayout.setVisibility(View.VISIBLE);
		    		loadNullLayout.setVisibility(View.GONE);
				}
				else {
					loadFailLayout.setVisibility(View.GONE);
		    		loadNullLayout.setVisibility(View.VISIBLE);
				}
			}
			else {
				loadFailLayout.setVisibility(View.GONE);
	    		loadNullLayout.setVisibility(View.GONE);
			}
			xlistview.update(false);  
		}

		@Override
		public void onFailure(Throwable error) {
			// Network failure: true selects the failure layout when nothing is listed, and
			// mLoading is cleared at once so a retry can run.
			updateFailureState(true);
        	mLoading = false;
		}
		
	}
	 
	
}
