/*
 * Searches circle posts by keyword and pages the results. search takes the trimmed text from the
 * box (button or keyboard search action), stores it in keywords and calls loadFirstPage, which
 * drops the current rows and requests page 1. loadData posts keywords, page, a limit of 20 and the
 * token when signed in to ActionURL.CIRCLE_SEARCH_RESULT. ListHandler adds the rows, gives
 * data.pages to the XListView and picks the list, empty or failure view. Load-more reuses
 * loadData, guarded by mLoading, and tapping a row opens PostsDetailActivity with that post's id.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.BanKuai;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Searches the circle's posts by keyword, paged by data.pages; a row opens the post.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private EditText searchEdt;
	private View loadingLayout, loadFailLayout, loadNullLayout;
	private XListView xlistview;
	private GroupAdapter adapter;
	/**
	 * The last accepted keyword; it stays null until the first non-empty search, which keeps the
	 * placeholders from retrying without one.
	 */
	private String keywords;
	/**
	 * True from loadData until either ListHandler callback runs, so onLoadMore sends no second
	 * page request while one is pending.
	 */
	private boolean mLoading;
	/**
	 * The latest request, kept so that loadFirstPage can cancel it before starting over.
	 */
	private HttpHandler<String> handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_search);

		searchEdt = (EditText) findViewById(R.id.circle_search_edt);
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.circle_search_btn).setOnClickListener(this);

		loadingLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		((TextView) findViewById(R.id.loadNoDataHint)).setText(R.string.circle_search_none);
		// Nothing is loading and no list is shown until the first search.
		loadingLayout.setVisibility(View.GONE);

		xlistview = (XListView) findViewById(R.id.xListView1);
		xlistview.setVisibility(View.GONE);
		adapter = new GroupAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		// Pull-to-refresh is off, so further pages come only from load-more.
		xlistview.setPullRefreshEnable(false);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The XListView counts its header views in position; with one header, a tap at
				// position 1 maps to row 0, and positions past the rows are ignored.
				position -= xlistview.getHeaderViewsCount();
				if (position > -1 && position < adapter.getCount()) {
					Intent intent = new Intent(context, PostsDetailActivity.class);
					intent.putExtra(PostsDetailActivity.POST_ID, adapter.getItem(position).getId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_search_btn:
			search();
			break;
		case R.id.view_load_fail:
		case R.id.view_load_null:
			if (!TextUtils.isEmpty(keywords)) {
				loadFirstPage();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * An empty keyword is refused with a toast.
	 */
	private void search() {
		String text = searchEdt.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			showToast(getString(R.string.circle_search_hint));
			return;
		}
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), 0);
		}
		keywords = text;
		loadFirstPage();
	}

	private void loadFirstPage() {
		// Cancels the request still in flight, so a reply for an older keyword is not expected in
		// the new list.
		if (handler != null) {
			handler.cancel(true);
		}
		adapter.clear();
		adapter.notifyDataSetChanged();
		loadingLayout.setVisibility(View.VISIBLE);
		// Resets the list's paging and sets page 1 before the request, because loadData sends
		// whatever getCurrentPage returns.
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

	private void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("keywords", keywords);
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		requestMap.put("page", page);
		// Each page holds 20 results; data.pages in the reply tells the list how many pages exist.
		requestMap.put("limit", 20);
		handler = HttpUtil.post(context, ActionURL.CIRCLE_SEARCH_RESULT, requestMap, new ListHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// A load-more that arrives while a page is pending is dropped, not queued.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	private class ListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			mLoading = false;
			loadingLayout.setVisibility(View.GONE);
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			JSONObject dataObject = object.optJSONObject("data");
			// A missing status reads as 0. On a rejection, the data text is toasted if non-empty,
			// and the empty placeholder shows only when no rows are on screen, so a failed later
			// page keeps the earlier results.
			if (status != 1 || dataObject == null) {
				String data = object.optString("data");
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				loadNullLayout.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
				xlistview.update(false);
				return;
			}
			// getInt and getString throw when pages or list is missing, which leaves onSuccess by
			// exception after the spinner is already hidden.
			xlistview.setPageCount(dataObject.getInt("pages"));
			List<BanKuai> list = JsonUtil.toBeanList(dataObject.getString("list"),
					new TypeToken<List<BanKuai>>() {
					});
			// Page 1 replaces the rows and later pages append, so two pages of 20 give 40 rows.
			if (xlistview.getCurrentPage() == 1) {
				adapter.clear();
			}
			if (list != null && list.size() != 0) {
				adapter.addAll(list);
			}
			adapter.notifyDataSetChanged();
			loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
			xlistview.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
			xlistview.update(true);
		}

		@Override
		public void onFailure(Throwable error) {
			mLoading = false;
			loadingLayout.setVisibility(View.GONE);
			// The failure placeholder shows only when no rows are on screen; after earlier pages,
			// only the list is told that the load failed.
			if (adapter.isEmpty()) {
				loadFailLayout.setVisibility(View.VISIBLE);
			}
			HttpUtil.hasShowErrorToast(error);
			xlistview.update(false);
		}
	}
}
