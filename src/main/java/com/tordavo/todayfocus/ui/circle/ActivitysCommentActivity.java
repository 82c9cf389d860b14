/*
 * Shows the paged comment list for the article id passed in the intent, lets the user post a
 * comment through CommentSubDialog, and hides the soft keyboard on touches outside the input bar.
 * loadFirstPageData resets the list to page 1 and shows the loading view. loadData then posts a
 * request, and CommentListHandler fills the adapter and switches between the loading, empty,
 * failure and list views. The mLoading flag, set by loadData and cleared by the handler, stops
 * load-more from starting a second request while one is pending.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.CommentSubDialog;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailCommentAdapter;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ActivitysCommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{
	
	public final static String TAG_NAME = "tagName";
	public final static String ARTICLE_ID = "article_id";
	private NewsDetailCommentAdapter adapter;
	/**
	 * Request in flight; loadData cancels it before sending another so a stale response cannot
	 * overwrite a newer one.
	 */
	private HttpHandler<String> handler;
	private String article_id;
	private boolean mLoading;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadLayout;
	private XListView xlistview;
	private CommentSubDialog commentSubDialog;
	private View inputLayout;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		commentSubDialog = new CommentSubDialog(this);
		commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
			
			@Override
			public void success(Comment comment) {
				// A newly posted comment is inserted at position 0, so it appears at the top
				// without a reload.
				adapter.insert(comment, 0);
			}
		});
		article_id = getIntent().getStringExtra(ARTICLE_ID);
		initView();
		loadFirstPageData();
	}
	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only finger-down is checked, so a drag that starts inside the input bar keeps the
		// keyboard open.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = inputLayout;
			if (isShouldHideKeyboard(v, ev)) {
				hideKeyboard(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Returns true when the touch lies strictly outside v's rectangle in window coordinates.
	 * Example: v at left 0, top 1000, 720 wide and 100 high; a touch at y 900 gives true, y 1050
	 * gives false, and y 1000 gives true because the bounds are exclusive. A null view gives
	 * false.
	 */
	private boolean isShouldHideKeyboard(View v, MotionEvent event) {
		if (v != null) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
					+ v.getWidth();
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	private void hideKeyboard(IBinder token) {
		// Without a window token there is no window to hide the keyboard from, so nothing is done.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	
	
	public void initView() {
		inputLayout = findViewById(R.id.inputLayout);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadLayout = findViewById(R.id.view_loading);
		String hint = getString(R.string.hint_no_data_my_comment);
		TextView loadNoDataHint = (TextView) findViewById(R.id.loadNoDataHint);
		loadNoDataHint.setText(hint);
		loadNoDataHint.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hint_no_data_sofa, 0, 0);
		xlistview = (XListView) findViewById(R.id.xListView1);
		// The list stays hidden until a successful response has been applied; the delayed runnable
		// in the handler reveals it.
		xlistview.setVisibility(View.GONE);
		adapter = new NewsDetailCommentAdapter(context, article_id, CommentSubDialog.TYPE_ACTIVITYS);
		xlistview.setDivider(getResources().getDrawable(R.drawable.line));
		xlistview.setDividerHeight((int) getResources().getDimension(R.dimen.line));
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment:
			commentSubDialog.show(null, article_id, CommentSubDialog.TYPE_ACTIVITYS);
			break;
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Called at start and whenever the empty or failure view is tapped.
	 */
	public void loadFirstPageData() {
		loadLayout.setVisibility(View.VISIBLE);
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
		// Each request asks for 20 comments of the given page, limited to the activitys comment
		// type and this article.
		requestMap.put("limit", 20);
		requestMap.put("page", page);
		requestMap.put("type", CommentSubDialog.TYPE_ACTIVITYS);
		requestMap.put("article_id", article_id);
		if (handler != null)
			handler.cancel(true);
		User user = MyApplication.getInstance().getUser_2();
		// The token is added only when a user is logged in; otherwise the request goes without it.
		if(user != null){
			requestMap.put("token", user.getToken());
		}
		handler = HttpUtil.post(context, "https://www.app-host.example/api4//article/commentList", requestMap, new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Load-more is ignored while a request is pending; refresh needs no guard since loadData
		// cancels the earlier request.
		if (!mLoading)
			loadData(xlistview.getCurrentPage());
	}
	
	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			// optInt gives 0 for a missing status, which falls into the default branch like any
			// value other than 1.
			int status = object.optInt("status");
			switch (status) {
			case 1:
				loadFailLayout.setVisibility(View.GONE);
				loadLayout.setVisibility(View.GONE);
				JSONObject dataObject = object.optJSONObject("data");
				JSONObject pageObject = dataObject.getJSONObject("page");
				// The page total comes from data.page; if that object or key is missing,
				// getJSONObject or getInt throws out of onSuccess.
				int pageCount = pageObject.getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				String listStr = dataObject.getString("list");
				List<Comment> list = JsonUtil.toBeanList(listStr, new TypeToken<List<Comment>>() {});
				// On a refresh or on page 1 the old rows are dropped so the response replaces
				// them; on later pages the rows are appended.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				// The empty view depends on the adapter's total count, so an empty later page
				// leaves existing rows on screen.
				loadNullLayout.setVisibility(adapter.getCount() != 0 ? View.GONE : View.VISIBLE);
				if (adapter == null) {
					adapter = new NewsDetailCommentAdapter(context, article_id, CommentSubDialog.TYPE_ACTIVITYS);
					xlistview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The list is revealed and mLoading cleared only after 300 ms, so load-more stays
				// blocked until update(true) has run.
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
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		/**
		 * After a failed or rejected load, rows already loaded stay visible with both overlays
		 * hidden. With no rows, a network error shows the failure view and a rejected status shows
		 * the empty view.
		 */
		private void updateFailureState(boolean networkError) {
			loadLayout.setVisibility(View.GONE);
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
			// Passing true makes an empty list show the retry failure view rather than the empty
			// view.
			updateFailureState(true);
			mLoading = false;
		}
		
	}


}
