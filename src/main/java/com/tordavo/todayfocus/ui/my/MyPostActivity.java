/*
 * Lists posts either by the signed-in user, using their token, or by another user when a non-empty
 * USER_ID extra is given, which also changes the title and sends uid. onCreate reads the token and
 * user id, builds the views and loads page 1. loadData posts page and a limit of 20, and
 * PostListHandler fills the adapter and switches between the loading, empty, failure and list
 * views. mLoading blocks load-more while a request is in flight, and tapping a row opens
 * PostsDetailActivity with the post id. Unlike MyGameFragment, the list is shown as soon as a
 * successful response arrives.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Post;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.circle.PostsDetailActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的帖子
 */
public class MyPostActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	
	private String token; // 用户令牌
	private XListView xlistview; // 下拉列表控件
	
	private String userId;
	/**
	 * Intent extra key; when absent or empty, the screen shows the signed-in user's own posts.
	 */
	public static final String USER_ID = "userId";
	private MyPostAdapter adapter; // 列表适配器
	private boolean mLoading; // 请求是否在执行中

	private View loadFailLayout; // 页面加载失败控件
	public LoadNullLayout loadNullLayout; // 页面无内容控件
	private View loadingLayout; // 页面加载中控件
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);
		
		User user = MyApplication.getInstance().getUser_2();
		// A null user leaves token null, and that null is what gets sent in own-posts mode.
		if (user!=null) {
			token = user.getToken();
		}
		
		// 用户ID
		userId = getIntent().getStringExtra(USER_ID);
		// A non-empty id means someone else's posts, so the title is changed before the views are
		// set up.
		if (!TextUtils.isEmpty(userId)) {
			TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
			titleTxt.setText("ta的帖子");
		}
		initView();
		
		loadFirstPageData();
	}
	
	public void initView() {

		//异常状态时的提示布局
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) findViewById(R.id.view_load_null);
		
		String remarkStr = null;
		// The hint is only for one's own posts; another user's empty list gets a null hint.
		if (TextUtils.isEmpty(userId)) {
			remarkStr = "赶紧去“圈子”中发布帖子，\n问你想问的问题，晒你想晒的图吧！";
		}
		loadNullLayout.setData("还没有发表过帖子哦", remarkStr, null, null);
		
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		
		//正常状态时的提示布局
		loadingLayout = findViewById(R.id.view_loading);
		//正常状态时的显示布局
		xlistview = (XListView) findViewById(R.id.xListView1);
		
		// The divider gap is 10dp in pixels: at density 3 that is 30.
		int margin = (int) (10*getResources().getDisplayMetrics().density);
		xlistview.setDivider(new ColorDrawable(0xfff3f4f9));
		xlistview.setDividerHeight(margin);
		
		xlistview.setVisibility(View.GONE);

		//设置适配器
		adapter = new MyPostAdapter(context, userId);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Header rows are subtracted so the position maps to an adapter index;
				// out-of-range taps do nothing.
				int i = position - xlistview.getHeaderViewsCount();
				if (i > -1 && i < adapter.getCount()) {
					Post item = adapter.getItem(i);
					Intent intent = new Intent(context, PostsDetailActivity.class);
					intent.putExtra("post_id", item.getId());
					context.startActivity(intent);
				}
			}
		});
	}
	

	// 分享数据
	public void contentShare(View view) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_null: // 页面无内容
		case R.id.view_load_fail: // 页面加载失败
			// Both the empty view and the failure view retry from page 1.
			loadFirstPageData();
			break;
		}
	}

	/**
	 * 加载首页帖子数据
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		// The list is reset to page 1 before the page number is read back for the request.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		
		loadData(xlistview.getCurrentPage());
	}
	
	/** 加载固定页帖子数据 */
	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// uid replaces token, so another user's list is requested without the signed-in user's
		// token.
		if (!TextUtils.isEmpty(userId)) {
			requestMap.put("uid", userId);
		}else {
			requestMap.put("token", token);
		}
		requestMap.put("page", page);
		requestMap.put("limit", 20);
		
		HttpUtil.post(context, "https://www.newsapp.example/api4/post/list", 
				requestMap, new PostListHandler());
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	/** 上拉加载更多 */
	@Override
	public void onLoadMore() {
		// A load-more is dropped while another request is still running.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	/** 请求帖子列表响应回调接口 */
	private class PostListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);

			int status = json.optInt("status");// 状态值
			switch (status) {
			case 1:// 状态正常
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject jsonData = json.optJSONObject("data");

				int pageCount = jsonData.getInt("pages");

				xlistview.setPageCount(pageCount);
				String list = jsonData.getString("list");
				List<Post> newestPosts = JsonUtil.toBeanList(list,
						new TypeToken<List<Post>>() {
						});

				// A refresh or page 1 replaces existing posts; later pages append after them.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {// 刷新操作
					adapter.clear();
				}

				if (newestPosts != null && newestPosts.size() != 0) {
					adapter.addAll(newestPosts);
				}

				// The empty view is shown only when no posts remain after the merge.
				loadNullLayout
						.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);

				if (adapter == null) { // 第一加载
					adapter = new MyPostAdapter(context, userId);
					xlistview.setAdapter(adapter);

				} else { // 已加载,数据有更新
					adapter.notifyDataSetChanged();
				}

				// The list is revealed and updated straight away, and mLoading clears in the same
				// step.
				if (!xlistview.isShown()) {
					xlistview.setVisibility(View.VISIBLE);
				}
				xlistview.update(true); // 更新xListView
				mLoading = false;
				break;
			default:
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * With no rows, a network error shows the failure view and a non-1 status shows the empty
		 * view; existing rows keep both hidden.
		 */
		private void updateFailureState(boolean isNetworkExcetion) {
			loadingLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (isNetworkExcetion) {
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
			// true marks a network failure, so an empty list shows the tappable failure view.
			updateFailureState(true);
			mLoading = false;
		}
	}
	
}
