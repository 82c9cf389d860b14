/*
 * Shows a paged list of Choice items that first appears from a local xUtils database cache and is
 * then refreshed from the server. onActivityCreated builds the views, opens the database and reads
 * all cached rows on a background thread. If rows exist they are shown and a refresh is posted;
 * otherwise page 1 is requested. ChoiceListHandler fills the adapter, updates the layouts 300 ms
 * later and writes each received page to the database on another thread. needRefresh gates the
 * automatic refresh from the cache load or from the fragment becoming visible, and mLoading keeps
 * load-more from overlapping a pending request.
 */
package com.tordavo.todayfocus.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Choice;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @ClassName: ChoiceFragment
 * @Description: 专题
 */
public class ChoiceFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener
{
	private XListView xlistview;
	private ChoiceAdapter adapter;
	private View loadingLayout, loadFailLayout, loadNullLayout;
	/**
	 * The newest request, cancelled when loadData starts another.
	 */
	private HttpHandler<String> handler;
	private View layout;
	private DbUtils dbUtils;
	private boolean mLoading;
	/**
	 * Cleared once an automatic refresh has run, or when the cache is empty and page 1 is loaded
	 * directly.
	 */
	private boolean needRefresh = true;

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		layout = inflater.inflate(R.layout.fragment_listview, null);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		/** 初始化布局 */
		initView();
		/** 初始化数据库 */
		dbUtils = DbUtils.create(getActivity(), "xUtils.db",
				5, null);
		/** 加载缓存数据 */
		loadingLocalData();
	}

	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) 
	{
		// adapter is null before onActivityCreated and empty until cached rows arrive, so becoming
		// visible only triggers a refresh once cached rows are on screen; otherwise the cache path
		// posts its own refresh.
		if(isVisibleToUser && needRefresh && adapter!=null && adapter.getCount()!=0)
		{
			new Handler().postDelayed(new Runnable()
			{
				
				@Override
				public void run()
				{
					xlistview.onRefresh();
					needRefresh = false;
				}
			}, 300);
			
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void initView()
	{
		// 加载失败，加载空
		loadFailLayout = layout.findViewById(R.id.view_load_fail);
		loadNullLayout = layout.findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		// 加载布局
		loadingLayout = layout.findViewById(R.id.view_loading);
		xlistview = (XListView) layout.findViewById(R.id.choice_xlist);
		// Hidden until cached rows or a server reply are shown.
		xlistview.setVisibility(View.GONE);

		adapter = new ChoiceAdapter(getActivity());
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);

	}

	/**
	 * 
	 * @Title: loadingLocalData
	 * @Description: 加载缓存数据
	 * @return void
	 * @throws
	 */
	public void loadingLocalData()
	{
		new Thread()
		{
			// Filled on the worker thread and read in the UI runnable below; it stays null when
			// the read throws.
			private List<Choice> list_choice;

			public void run()
			{
				super.run();
				try
				{
					list_choice = dbUtils.findAll(Choice.class);
				} catch (DbException e)
				{
					e.printStackTrace();
				}
				Activity activity = getActivity();
				if (activity == null) // left the screen during the read
				{
					return;
				}
				activity.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						if (list_choice != null && list_choice.size() != 0)
						{
							// 缓存数据存在
							xlistview.setVisibility(View.VISIBLE);
							loadFailLayout.setVisibility(View.GONE);
							loadNullLayout.setVisibility(View.GONE);
							loadingLayout.setVisibility(View.GONE);
							// Cached rows replace whatever the adapter held, and paging restarts
							// at page 1.
							adapter.clear();
							adapter.addAll(list_choice);
							adapter.notifyDataSetChanged();
							xlistview.setCurrentPage(1);
							if(needRefresh)
							{
								new Handler().postDelayed(new Runnable()
								{
									
									@Override
									public void run()
									{
										xlistview.onRefresh();
										needRefresh = false;
									}
								}, 300);
								
							}
						} else
						{
							needRefresh = false;
							// With no cache, page 1 loads behind the loading layout, and
							// needRefresh is cleared so no second refresh follows.
							loadFirstPageData();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 
	 * @Title: loadData
	 * @Description: 加载数据
	 * @return void
	 * @throws
	 */
	public void loadData(int nextPage)
	{
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);

		HashMap<String, Object> params = new HashMap<String, Object>();
		// Pages of 20 items.
		params.put("limit", 20);
		params.put("page", nextPage);

		// 取消之前的加载请求
		if (handler != null)
		{
			// Cancels the previous request so at most one list request from this fragment is in
			// flight.
			handler.cancel(true);
		}
		handler = HttpUtil.post(getActivity(), "http://www.newsapp.example/api4/category/choice", params,
				new ChoiceListHandler());

	}

	/** --------------------------------网络处理------------------------------ */

	private class ChoiceListHandler extends HttpResponseHandler
	{

		@Override
		public void onSuccess(String result) throws Exception
		{
			JSONObject jo = new JSONObject(result);

			int status = jo.optInt("status");
			switch (status)
			{
			case 1:
				JSONObject jdata = jo.optJSONObject("data");
				
				// These throw when page or pageTotal is absent, which ends onSuccess before the
				// list changes.
				int pageCount = jdata.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				String listStr = jdata.getString("list");
				List<Choice> newList = JsonUtil.toBeanList(listStr,
						new TypeToken<List<Choice>>() {});
				// A refresh or page 1 replaces the rows; a later page appends, e.g. page 2 adds
				// its 20 rows after page 1's.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1)
				{
					adapter.clear();
				}
				if (newList != null && newList.size() != 0)
				{
					adapter.addAll(newList);
				}
				if (adapter == null)
				{
					adapter = new ChoiceAdapter(getActivity());
					xlistview.setAdapter(adapter);
				} else
				{
					adapter.notifyDataSetChanged();
				}

				// The view changes wait 300 ms, but saveData and clearing mLoading run at once.
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
								: View.GONE);
						// The list becomes visible only if it holds rows; an empty reply leaves it
						// hidden behind the empty layout.
						if (!xlistview.isShown() && adapter.getCount() != 0)
						{
							xlistview.setVisibility(View.VISIBLE);
						}
						// 加载更多数据结束
						xlistview.update(true);
					}
				}, 300);

				// 保存数据
				saveData(newList);
				break;

			default:
				// Any status other than 1 counts as no data, not as a network failure.
				updateFailureState(false);
				break;
			}

			mLoading = false;
		}

		private void updateFailureState(boolean fail)
		{
			loadingLayout.setVisibility(View.GONE);
			// State layouts appear only when nothing is shown, so cached rows stay visible after a
			// failed refresh.
			if (adapter.isEmpty())// 没有缓存数据
			{
				if (fail)
				{
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				} else
				{

					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);

				}
			} else
			{
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			}

			// 加载更多数据结束
			xlistview.update(false);
		}

		@Override
		public void onFailure(Throwable e)
		{
			updateFailureState(true);
			mLoading = false;
		}

	}

	/**
	 * @Description: 保存一页数据到数据库
	 * @param choices
	 * @return void
	 * @throws
	 */
	private void saveData(final List<Choice> choices)
	{
		// Each page is written on its own thread. Locking on the database keeps saves from
		// overlapping, also after the fragment left its activity. Rows are added or updated but never removed.
		new Thread()
		{
			@Override
			public void run()
			{
				super.run();
				synchronized (dbUtils)
				{
					try
					{
						dbUtils.saveOrUpdateAll(choices);
					} catch (DbException e)
					{
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * --------------------------------回调方法-------------------------------
	 * */

	public void onRefresh()
	{
		// Refresh reloads the page XListView reports as current and does not check mLoading.
		loadData(xlistview.getCurrentPage());
	}

	public void onLoadMore()
	{
		// Load-more is skipped while a request is pending.
		if (!mLoading)
			loadData(xlistview.getCurrentPage());

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.view_load_null:
		case R.id.view_load_fail:
			loadFirstPageData();
			break;
		default:
			break;
		}

	}

	// 加载第一页数据
	public void loadFirstPageData()
	{
		// Hides the list behind the loading layout and restarts paging at page 1.
		xlistview.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		loadData(xlistview.getCurrentPage());
	}
}
