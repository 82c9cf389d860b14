/*
 * Loads articles of type 2 page by page into an XListView, with loading, failure and empty
 * overlays. onCreate sets up the views and calls loadFirstPageData, which resets to page 1 and
 * calls loadData. ArticleListHandler then updates the adapter or picks an overlay. loadData sets
 * mLoading and the handler clears it, and onLoadMore does nothing while it is set.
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

public class VoteActivity extends BaseActivity implements android.view.View.OnClickListener, XListView.IXListViewListener {

	private XListView xlistview;
	private VoteAdapter adapter;
	private View loadFailLayout, loadNullLayout, loadingLayout;
	/**
	 * After a successful response this stays set for the 300 ms delay below, so load-more calls in
	 * that window are ignored.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_vote);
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
		adapter = new VoteAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views take up the first positions. With one header, position 3 maps to
				// adapter item 2, and a tap on the header maps to -1 and is skipped.
				position -= xlistview.getHeaderViewsCount();
				if(position >-1){
					Intent it=new Intent(VoteActivity.this, NewsDetailActivity.class);
					it.putExtra("news_id", adapter.getItem(position).getId());
					startActivity(it);
					}
				
			}
		});
	}

	public void contentShare(View v) {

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
		// Setting page 1 before getCurrentPage is read makes loadData ask for page 1, which the
		// handler treats as a replacement of the rows.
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
		// The chart screen sends 3 here; limit asks for 20 rows per page.
		requestMap.put("type", 2);
		requestMap.put("page", page);
		requestMap.put("limit", 20);
		HttpUtil.get(context, "http://www.newsfeed.example/api4/category/otherAritcle", requestMap, new ArticleListHandler());
	}

	@Override
	public void onRefresh() {
		// There is no mLoading check here, so a refresh can overlap a request that is still
		// pending.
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
			JSONObject json = new JSONObject(content);
			// A missing status reads as 0 through optInt and goes to the default branch.
			int status = json.optInt("status");
			switch (status) {
			case 1:

				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				JSONObject data = json.optJSONObject("data");
				// Without a data object this throws a NullPointerException, and without page or
				// pageTotal a JSONException; both leave onSuccess.
				int pageTotal = data.getJSONObject("page").getInt("pageTotal");

				xlistview.setPageCount(pageTotal);
				String list_Str = data.getString("list");
				List<OtherAritcle> list = JsonUtil.toBeanList(list_Str, new TypeToken<List<OtherAritcle>>() {
				});
				// Rows are replaced on page 1 or a refresh and appended otherwise. 20 items from
				// page 1 plus 20 from page 2 give 40 rows.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (!(list == null || list.size() == 0)) {
					adapter.addAll(list);
				}

				loadNullLayout.setVisibility((adapter.getCount() == 0) ? View.VISIBLE : View.GONE);
				if (adapter == null) {
					adapter = new VoteAdapter(context);
					xlistview.setAdapter(adapter);

				} else {
					adapter.notifyDataSetChanged();
				}
				// The list becomes visible and mLoading is cleared only after 300 ms, on the
				// thread this Handler belongs to.
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						if (!xlistview.isShown()) {
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true); // 更新ListView状态
						mLoading = false;
					}
				};
				handler.postDelayed(runnable, 300);
				break;

			default:
				// false means the server replied with a status other than 1, so an empty list gets
				// the empty overlay and not the fail one.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		private void updateFailureState(boolean isNetEx) {
			loadingLayout.setVisibility(View.GONE);
			// If rows are already shown, both overlays are hidden so a failed later page keeps the
			// earlier content visible.
			if (adapter.isEmpty()) {
				if (isNetEx) {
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
			// true means the request failed, so the fail overlay appears when no rows are loaded.
			updateFailureState(true);
			mLoading = false;
		}
	}
}
