/*
 * Lists topic groups in one non-paged list, and exits the process when Back is pressed twice
 * within two seconds. loadFirstPageData shows the loading view and calls loadData.
 * CircleListHandler then either replaces the adapter contents or picks the empty or failure view.
 * Tapping either of those views reloads from page 1.
 */
package com.tordavo.todayfocus.ui.circle;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Circle;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 话题页
 */
public class CircleMainActivity  extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	private XListView xlistview;
	private CircleMainAdapter adapter;
	private boolean mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_main);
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
		xlistview.setXListViewListener(this);
		// Load-more is off because the handler always treats the response as a single page.
		xlistview.setPullLoadEnable(false);
		// A one-pixel header in the line colour draws a separator above the first row.
		View view = new View(this);
		view.setBackgroundColor(getResources().getColor(R.color.line));
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
		xlistview.addHeaderView(view);
		adapter = new CircleMainAdapter(context);
		xlistview.setAdapter(adapter);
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
	
	
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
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
		// The page argument is not sent; every request carries the same fixed pid, so a refresh
		// reloads the whole list.
		requestMap.put("pid", 56);
		HttpUtil.post(context, "http://www.app-host.example/api4/group/list", requestMap, new CircleListHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading)
			loadData(xlistview.getCurrentPage());
	}
	/**
	 * Time of the last Back press that showed the exit hint; 0 before the first press.
	 */
	private long currentTime;
	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// Example: a press at 10000 ms with currentTime 0 shows the hint and stores 10000. A press
		// at 11500 is 1500 ms later and exits, while one at 12500 is 2500 ms later and shows the
		// hint again.
		if (time - currentTime > 2000) {
			currentTime = time;
			showToast("\u518d\u6309\u4e00\u6b21\u9000\u51fa\u4eca\u65e5\u770b\u70b9");
		}else {
			// System.exit ends the whole process, not only this activity.
			System.exit(0);
		}
	}
	
	
	private class CircleListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			switch (status) {
			case 1:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				// The page count is fixed at 1 whatever the response holds, matching the disabled
				// load-more.
				xlistview.setPageCount(1);
				// Here data holds the array itself, not an object with list and page fields as in
				// the comment list.
				String listStr = object.getString("data");
				List<Circle> list = JsonUtil.toBeanList(listStr, new TypeToken<List<Circle>>() {});
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// With no rows after the response, the empty view is shown in place of the hidden
				// list.
				loadNullLayout.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);
				if (adapter == null) {
					adapter = new CircleMainAdapter(context);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The list is shown and mLoading cleared after 300 ms, once the adapter has been
				// refreshed.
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
				// A status other than 1 shows the empty view only when nothing is loaded yet;
				// otherwise the current rows stay.
				updateFailureState(false);
				break;
			}
		}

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
