/*
 * Loads an article's comments page by page into an XListView and lets the user add one. onCreate
 * sets up the CommentSubDialog, whose success listener puts the new comment at the top. It then
 * calls initView to wire the list, and loadFirstPageData to start at page 1. loadData sends each
 * request after cancelling the previous one. CommentListHandler then replaces or appends rows and
 * chooses among the list, the empty view and the fail view. The page number lives in the
 * XListView; mLoading marks a request in flight so onLoadMore can skip overlapping ones.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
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
 * All comments of one article (article/commentList, type 1), paged, with the box to write one.
 * Extras: "article_id" and "article_from" (the head type, passed on to CommentSubDialog).
 */
public class CommentActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private NewsDetailCommentAdapter adapter;
	/**
	 * The request in flight, kept so loadData can cancel it before sending another.
	 */
	private HttpHandler<String> handler;
	private String articleId;
	private String articleFrom;
	/**
	 * True from loadData until either callback of CommentListHandler; only onLoadMore reads it.
	 */
	private boolean mLoading;
	private View loadFailLayout;
	private View loadNullLayout;
	private View loadingLayout;
	private XListView xlistview;
	private CommentSubDialog commentSubDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		articleId = getIntent().getStringExtra("article_id");
		articleFrom = getIntent().getStringExtra("article_from");
		commentSubDialog = new CommentSubDialog(this);
		commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
			@Override
			public void success(Comment comment) {
				// Inserted at position 0, and the empty view is swapped for the list, so the first
				// comment on an empty article makes the list appear.
				adapter.insert(comment, 0);
				loadNullLayout.setVisibility(View.GONE);
				xlistview.setVisibility(View.VISIBLE);
			}
		});
		initView();
		loadFirstPageData();
	}

	private void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		TextView loadNoDataHint = (TextView) findViewById(R.id.loadNoDataHint);
		loadNoDataHint.setText(getString(R.string.hint_no_data_my_comment));
		loadNoDataHint.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.hint_no_data_sofa, 0, 0);
		xlistview = (XListView) findViewById(R.id.xListView1);
		// Kept hidden until a reply with rows arrives, so only the loading view shows at first.
		xlistview.setVisibility(View.GONE);
		adapter = new NewsDetailCommentAdapter(context, articleId, CommentSubDialog.TYPE_ARTICLE);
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
			commentSubDialog.show(null, articleId, CommentSubDialog.TYPE_ARTICLE, articleFrom);
			break;
		// Both the empty view and the fail view restart from page 1.
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		default:
			break;
		}
	}

	/**
	 * The reset and page 1 matter: the handler clears the adapter when the current page is 1, so
	 * this replaces every row shown.
	 */
	private void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		loadData(xlistview.getCurrentPage());
	}

	private void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// 20 comments per page.
		requestMap.put("limit", 20);
		requestMap.put("page", page);
		requestMap.put("type", CommentSubDialog.TYPE_ARTICLE);
		requestMap.put("article_id", articleId);
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		if (handler != null) {
			handler.cancel(true);
		}
		handler = HttpUtil.post(context, ActionURL.COMMENT_LIST, requestMap, new CommentListHandler());
	}

	@Override
	public void onRefresh() {
		// Does not check mLoading; loadData cancels any request still out.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Skipped while a request is out, so repeated scrolls to the end do not resend the same
		// page.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	private class CommentListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			mLoading = false;
			JSONObject object = new JSONObject(content);
			// A status other than 1 is handled like an empty answer: updateFailureState(false)
			// shows the empty view only if no rows are shown yet.
			if (object.optInt("status") != 1) {
				updateFailureState(false);
				return;
			}
			JSONObject dataObject = object.getJSONObject("data");
			xlistview.setPageCount(dataObject.getJSONObject("page").getInt("pageTotal"));
			List<Comment> list = JsonUtil.toBeanList(dataObject.getString("list"), new TypeToken<List<Comment>>() {});
			// Page 1 or a refresh replaces the rows, and later pages append; for example, page 2
			// with 20 rows after a first page of 20 leaves 40.
			if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
				adapter.clear();
			}
			// JsonUtil gives null for bad JSON, so a null or empty list adds nothing and the
			// adapter may end up empty, which shows the empty view.
			if (list != null && list.size() != 0) {
				adapter.addAll(list);
			}
			adapter.notifyDataSetChanged();
			loadingLayout.setVisibility(View.GONE);
			boolean empty = adapter.getCount() == 0;
			loadNullLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
			xlistview.setVisibility(empty ? View.GONE : View.VISIBLE);
			xlistview.update(true);
		}

		@Override
		public void onFailure(Throwable error) {
			mLoading = false;
			HttpUtil.hasShowErrorToast(error);
			updateFailureState(true);
		}

		/**
		 * Rows already shown are kept. With an empty adapter, a network error shows the fail view
		 * and a server status error shows the empty view. A non-empty list hides both.
		 */
		private void updateFailureState(boolean networkError) {
			loadingLayout.setVisibility(View.GONE);
			boolean empty = adapter.isEmpty();
			loadFailLayout.setVisibility(empty && networkError ? View.VISIBLE : View.GONE);
			loadNullLayout.setVisibility(empty && !networkError ? View.VISIBLE : View.GONE);
			xlistview.update(false);
		}
	}
}
