/*
 * Shows a paged list of the current user's activities: the joined ones on tab 0, or the ones they
 * launched on any other tab, chosen by the POSITION argument. onActivityCreated reads the tab and
 * token, builds the views, then loads page 1. loadData posts token, page and a limit of 20 (plus
 * status 1 for the launched tab), and GameListHandler fills the adapter and switches between the
 * loading, empty, failure and list views. XListView holds the current page and page count, and
 * mLoading blocks load-more while a request is in flight.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Game;
import com.tordavo.todayfocus.ui.circle.ActivitysDetailActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.LoadNullLayout;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MyGameFragment extends Fragment implements
		View.OnClickListener,XListView.IXListViewListener {

	/**
	 * The key keeps this exact spelling, so callers should put the tab index through this
	 * constant.
	 */
	public static final String POSITION = "positon";
	private Context context;
	private View layout;
	private XListView xlistview; // 下拉列表控件
	private MyGameAdapter adapter; // 列表适配器
	private String token;
	/**
	 * Set before each request; the success path clears it 300 ms later, and the failure paths
	 * clear it at once.
	 */
	private boolean mLoading; // 请求是否在执行中
	private View loadFailLayout; // 页面加载失败控件
	private LoadNullLayout loadNullLayout; // 页面无内容控件
	private View loadingLayout; // 页面加载中控件

	/**
	 * 0 selects the joined list; any other value selects the launched list.
	 */
	int fragmentPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.loading_xlistview, null);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Arguments must be set; a missing key reads as 0 and so selects the joined tab.
		fragmentPosition = getArguments().getInt(POSITION);
		// The current user must be non-null here, because getToken is called on it directly.
		token = MyApplication.getInstance().getUser_2().getToken();
		context = getActivity();
		// initView has to run first, since loadFirstPageData uses loadingLayout and xlistview.
		initView();
		loadFirstPageData();
	}

	public void initView() {
		//异常状态时的提示布局
		loadFailLayout = layout.findViewById(R.id.view_load_fail);
		loadNullLayout = (LoadNullLayout) layout
				.findViewById(R.id.view_load_null);
		String s;
		// Only the empty-state title depends on the tab; the hint line below is shared.
		if(fragmentPosition == 0){
			s = "你还没参与过活动";
		}else{
			s = "你还没发起过活动";
		}
		loadNullLayout.setData(s, "赶紧去“圈子”中看看有什么喜欢的活动吧！", null, null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		
		//正常状态时的提示布局
		loadingLayout = layout.findViewById(R.id.view_loading);
		//正常状态时的显示布局
		xlistview = (XListView) layout.findViewById(R.id.xListView1);
		// The list stays hidden until a successful response reveals it.
		xlistview.setVisibility(View.GONE);
		
		//设置适配器
		adapter = new MyGameAdapter(context);
		adapter.setFragmentPosition(fragmentPosition);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions count header rows, so the adapter index is position minus
				// headers: with one header, position 1 opens item 0, and positions outside the
				// adapter are ignored.
				int i = position - xlistview.getHeaderViewsCount();
				if (i > -1 && i < adapter.getCount()) {
					Game item = adapter.getItem(i);
					Intent intent = new Intent(getActivity(), ActivitysDetailActivity.class);
					intent.putExtra("activity_id", item.getId());
					startActivity(intent);
				}
				// The computed index is logged even when it fell outside the adapter.
				Log.i("mytag", "videoView onitem"+i );
			}
		});
	} 

	// 分享数据
	public void contentShare(View view) {

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping either the empty view or the failure view restarts loading from page 1.
		case R.id.view_load_null: // 页面无内容
		case R.id.view_load_fail: // 页面加载失败
			loadFirstPageData();
			break;
		}
	}

	/**
	 * 加载首页活动数据
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		// The list is reset and set to page 1 before getCurrentPage is read back for the request.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}
	
	/** 加载固定页活动数据 */
	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("token", token);
		requestMap.put("page", page);
		requestMap.put("limit", 20);
		// The status field is sent only for the launched tab.
		if(fragmentPosition == 1){//是否是我的发起
			requestMap.put("status",1);
		}
		String url;
		// The endpoint is also chosen by tab, matching the empty-state title.
		if(fragmentPosition == 0){
			url = "https://www.newsapp.example/api4/index.php/activity/joinList";
		}else{
			url = "https://www.newsapp.example/api4/index.php/activity/list";
		}
		// The result arrives later in GameListHandler, which updates the views and clears
		// mLoading.
		HttpUtil.post(context, url, requestMap, new GameListHandler());
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// Unlike onLoadMore this is not gated by mLoading; the handler clears old rows because
		// isRefreshing is true.
		loadData(xlistview.getCurrentPage());
	}

	/** 上拉加载更多 */
	@Override
	public void onLoadMore() {
		// Skipping while mLoading is set stops the same page from being requested twice.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	/** 请求活动列表响应回调接口 */
	private class GameListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);

			// optInt yields 0 when status is absent, which goes to the default branch.
			int status = json.optInt("status");// 状态值
			switch (status) {
			case 1:// 状态正常
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject jsonData = json.optJSONObject("data");

				// getInt and getString throw JSONException when pages or list are absent, unlike
				// the opt calls above.
				int pageCount = jsonData.getInt("pages");

				xlistview.setPageCount(pageCount);
				String list = jsonData.getString("list");
				List<Game> newestGames = JsonUtil.toBeanList(list,
						new TypeToken<List<Game>>() {
						});

				// A refresh or page 1 replaces the rows; other pages append, so page 2 with 20
				// rows already loaded gives 40.
				if (xlistview.isRefreshing()
						|| xlistview.getCurrentPage() == 1) {// 刷新操作
					adapter.clear();
				}

				if (newestGames != null && newestGames.size() != 0) {
					adapter.addAll(newestGames);
				}

				// The empty view is shown only when the adapter holds no rows after the merge.
				loadNullLayout
						.setVisibility(adapter.getCount() != 0 ? View.GONE
								: View.VISIBLE);

				if (adapter == null) { // 第一加载
					adapter = new MyGameAdapter(context);
					xlistview.setAdapter(adapter);

				} else { // 已加载,数据有更新
					adapter.notifyDataSetChanged();
				}

				// The list is revealed and updated after 300 ms; mLoading stays true until then,
				// so load-more is blocked in that window.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!xlistview.isShown()) {
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true); // 更新xListView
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
		 * With no rows, a network error shows the tappable failure view and a non-1 status shows
		 * the empty view; when rows exist both stay hidden and the list is kept.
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
			// true marks this as a network failure, so an empty list shows the failure view.
			updateFailureState(true);
			mLoading = false;
		}
	}
}
