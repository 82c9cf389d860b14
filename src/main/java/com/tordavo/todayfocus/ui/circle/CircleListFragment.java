/*
 * A pager page that loads a paged list from the server and hands it to CircleListAdapter.
 * onActivityCreated reads the mode from the arguments and builds the views. In every mode but -1
 * it then loads page 1; mode -1 reloads on each onResume instead. loadData picks the endpoint by
 * mode and posts page, a limit of 20 and the token when signed in. ListHandler parses the reply,
 * clears the adapter on a refresh or page 1, appends the list and groups, and switches between the
 * loading, fail, empty and list views. mLoading keeps onLoadMore from starting a request while one
 * is running, and itemCount limits which rows a click may open.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Activitys;
import com.tordavo.todayfocus.model.BanKuai;
import com.tordavo.todayfocus.model.Group;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A page of the circle tab (CircleTabAdapter): the tab's id is CircleListAdapter's mode. A board
 * (id > 0) lists its groups and posts, -1 the followed groups and people's posts, -2 the events.
 */
public class CircleListFragment extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	/**
	 * Argument key for the mode, which CircleTabAdapter stores as a string; the same key names the
	 * board parameter of the board request.
	 */
	public static final String BANKUAI_ID = "bankuai_id";

	private View loadingLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	private XListView xlistview;
	private CircleListAdapter adapter;

	private Context context;
	private View layout;

	/**
	 * Set by loadData and cleared when the handler ends, whether on success, an error status or a
	 * failure; only onLoadMore reads it.
	 */
	private boolean mLoading;
	private int bankuai_id;
	/** Rows handed to the adapter; in mode -1 an empty feed still shows a placeholder row. */
	private int itemCount;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent and returned as is; initView looks up every view inside this
		// layout.
		layout = inflater.inflate(R.layout.fragment_news, null);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The argument must be a decimal string such as "-1" or "12"; a missing argument or a
		// non-number throws here.
		bankuai_id = Integer.parseInt(getArguments().getString(BANKUAI_ID));
		context = getActivity();
		initView();
		// Mode -1 is left to onResume, which runs after this, so the feed is not loaded twice.
		if (bankuai_id != -1) {
			loadFirstPageData();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The followed feed depends on the login and on follows made on other pages.
		if (bankuai_id == -1) {
			loadFirstPageData();
		}
	}

	private void initView() {
		loadFailLayout = layout.findViewById(R.id.view_load_fail);
		loadNullLayout = layout.findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = layout.findViewById(R.id.view_loading);

		xlistview = (XListView) layout.findViewById(R.id.xListView1);
		// Hidden until a successful reply brings rows; updateFailureState reads this visibility to
		// tell whether anything has been shown yet.
		xlistview.setVisibility(View.GONE);

		adapter = new CircleListAdapter(context);
		// The adapter receives the mode (board id, -1 or -2) and lays out its rows by it.
		adapter.setPagerPosition(bankuai_id);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every mode but -2 has the groups' header at row 0.
				position -= xlistview.getHeaderViewsCount() + (bankuai_id == -2 ? 0 : 1);
				// For example, a board page with one list header turns a click at position 3 into
				// 3 - 1 - 1 = 1. Rows at or past itemCount, such as the placeholder of an empty
				// followed feed, open nothing.
				if (position < 0 || position >= itemCount) {
					return;
				}
				Object item = adapter.getItem(position);
				// Mode -2 parses its list as Activitys and every other mode as BanKuai, which is
				// why the cast in the else branch holds.
				if (item instanceof Activitys) {
					Intent intent = new Intent(context, ActivitysDetailActivity.class);
					intent.putExtra(ActivitysDetailActivity.ACTIVITY_ID, ((Activitys) item).getId());
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, PostsDetailActivity.class);
					intent.putExtra("post_id", ((BanKuai) item).getId());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		}
	}

	/**
	 * Resets the list view's paging to page 1, so that onSuccess clears the adapter before it adds
	 * the new rows.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		loadData(xlistview.getCurrentPage());
	}

	/**
	 * The page comes from the list view: onRefresh and onLoadMore both pass its current page
	 * unchanged.
	 */
	public void loadData(int page) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The token is added only when signed in; without it the request is still sent.
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		requestMap.put("page", page);
		requestMap.put("limit", 20);
		String url;
		// Mode to endpoint: -1 gives the followed feed, -2 the events, and any other value a
		// board, whose id is sent as bankuai_id.
		if (bankuai_id == -1) {
			url = ActionURL.LIST_FOLLOW;
		} else if (bankuai_id == -2) {
			url = ActionURL.LIST_ACTIVITY;
		} else {
			url = ActionURL.LIST_BYBANKUA;
			requestMap.put(BANKUAI_ID, bankuai_id);
		}
		HttpUtil.post(context, url, requestMap, new ListHandler());
	}

	private class ListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			// Only status 1 counts as success; any other value, including a missing status (read
			// as 0), goes to the default branch.
			int status = object.optInt("status");
			switch (status) {
			case 1:
				JSONObject dataObject = object.optJSONObject("data");
				// getInt and getString throw when "pages" or "list" is missing. The page count
				// goes to the list view for loading more.
				xlistview.setPageCount(dataObject.getInt("pages"));
				String listStr = dataObject.getString("list");
				List<?> list;
				if (bankuai_id == -2) {
					list = JsonUtil.toBeanList(listStr, new TypeToken<List<Activitys>>() {
					});
				} else {
					list = JsonUtil.toBeanList(listStr, new TypeToken<List<BanKuai>>() {
					});
				}
				// group_list is optional; when it is absent, the "[]" default parses to an empty
				// list.
				List<Group> groups = JsonUtil.toBeanList(dataObject.optString("group_list", "[]"),
						new TypeToken<List<Group>>() {
						});
				// 下拉刷新或者是第一页
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
					itemCount = 0;
				}
				// Only list entries count, not groups. For example, page 1 with 20 posts and then
				// page 2 with 5 gives itemCount 25.
				itemCount += list == null ? 0 : list.size();
				adapter.addAll(list, groups);
				adapter.notifyDataSetChanged();
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				// The empty view depends on the adapter's total count after the merge, not on the
				// size of this page.
				loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				xlistview.setVisibility(adapter.getCount() == 0 ? View.GONE : View.VISIBLE);
				xlistview.update(true);
				mLoading = false;
				break;

			default:
				// A reply whose status is not 1 is shown as "no data" (networkError false), not as
				// a load failure.
				updateFailureState(false);
				mLoading = false;
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}

		private void updateFailureState(boolean networkError) {
			loadingLayout.setVisibility(View.GONE);
			// If a later page fails while earlier rows are visible, empty is false and both
			// overlays stay hidden, so the rows already shown remain.
			boolean empty = xlistview.getVisibility() != View.VISIBLE;
			loadFailLayout.setVisibility(empty && networkError ? View.VISIBLE : View.GONE);
			loadNullLayout.setVisibility(empty && !networkError ? View.VISIBLE : View.GONE);
			xlistview.update(false);
		}
	}

	@Override
	public void onRefresh() {
		// Reloads the list view's current page; because isRefreshing is then true, onSuccess
		// clears the old rows first.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		// Ignored while a request is running, so a scroll to the bottom cannot start a second
		// overlapping load.
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
}
