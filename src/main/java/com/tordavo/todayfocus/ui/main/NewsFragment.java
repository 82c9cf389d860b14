/*
 * Shows one news category in a pull-to-refresh XListView, first from a local database cache and
 * then from the server. On activity creation it reads the pager position and category id, builds
 * the list with a banner header, opens the database and reads cached rows for this id on a
 * background thread. An empty cache triggers a first-page network request instead. Responses fill
 * the adapter and banner, switch the loading, failure and empty views, and for page one replace
 * the cached rows of this category. The first time the tab becomes visible with cached content, a
 * delayed refresh fetches fresh data.
 */
package com.tordavo.todayfocus.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.HeadPic;
import com.tordavo.todayfocus.model.NewsList;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.BannerUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 新闻fragment通用类
 */
public class NewsFragment extends Fragment implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Argument keys the creator must set; initData reads both from getArguments.
	 */
	public static final String ID = "id";
    public static final String POSITION = "position";
   
	/**
	 * The request in flight; loadData cancels it before starting another, so only the latest
	 * response is applied.
	 */
	private HttpHandler<String> handler;
    /**
     * True while a request runs; onLoadMore starts nothing while it is set, and both response
     * paths clear it.
     */
    private boolean mLoading;
    private ArrayAdapter<NewsList> adapter;
    private View layout;
    private XListView xlistview;
	private DbUtils dbUtils;
	private Context context;
	/** 
	 * pagerPosition=1显示双列列表
	 * pagerPosition=5不显示头部滚动条
	 */
	private int pagerPosition;
	private int id;// 栏目id
	private BannerUtil bannerUtil;
	private OnEnableListener onEnableListener;
	private LinearLayout headerView;
	private DisplayImageOptions options;
	private View loadingLayout;
	private View loadFailLayout;
	private View loadNullLayout;
	/**
	 * Cleared after the first visible refresh or when the cache was empty, so the automatic
	 * refresh runs at most once.
	 */
	private boolean needRefresh = true;
	
    @SuppressLint("InflateParams") @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layout = inflater.inflate(R.layout.fragment_listview, null);
        return layout;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initData and initView must run before the cache load, because its UI callback uses id,
		// the adapter and the state views.
		context = getActivity();
		initData();
		initView();
		// The database is at version 5. On an upgrade both cache tables are dropped rather than
		// migrated, so the cache starts empty and is refilled from the network.
		dbUtils = DbUtils.create(context,"xUtils.db",5,new DbUtils.DbUpgradeListener() {
			@Override
			public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
				if (newVersion > oldVersion) {
					try {
						db.dropTable(NewsList.class);
						db.dropTable(HeadPic.class);
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			}
		});
		loadingLocalData();
	}
	
	/** 当Fragment展示的时候  会执行这个方法**/
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Refreshes only when cached rows are already shown. The refresh is posted 300 ms later,
		// and needRefresh is cleared only when it runs.
		if (isVisibleToUser && needRefresh && adapter != null && adapter.getCount() != 0) {
			if(needRefresh){
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						xlistview.onRefresh();
						needRefresh = false;
					}
				},300);
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void initData(){
		// Pager position 1 picks the two-column adapter, and position 5 suppresses the banner.
		pagerPosition = getArguments().getInt(POSITION);
		id = getArguments().getInt(ID);
	}
	
	/** 初始化视图ui**/
	private void initView(){
		loadFailLayout = layout.findViewById(R.id.view_load_fail);
		loadNullLayout = layout.findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = layout.findViewById(R.id.view_loading);

        xlistview = (XListView) layout.findViewById(R.id.choice_xlist);
        initHeaderView();
        // The list stays hidden until cache or network data arrives.
        xlistview.setVisibility(View.GONE);
        
        if(pagerPosition == 1){
        	adapter = new TwoColumnNewsAdapter(context);
        }else{
        	adapter = new NewsListAdapter(context);
        }
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
    }
	
	/**
	 *初始化listview头部滚动条
	 */
	private void initHeaderView(){
		headerView = new LinearLayout(context);
		headerView.setOrientation(LinearLayout.VERTICAL);
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_news_normal_top, null);
		headerView.addView(itemView);
		xlistview.addHeaderView(headerView);
	}
	
	public void setOnEnableListener(OnEnableListener onEnableListener){
		this.onEnableListener = onEnableListener;
	}
    
	/** 设置滚动条数据**/
	private void setHeaderData(List<HeadPic> headPics){
		// Position 5 never gets a banner. Each call replaces any listener given through
		// setOnEnableListener with a new OnEnableListener.
		if (pagerPosition != 5 && headPics != null) {
			if (bannerUtil == null) {
				bannerUtil = new BannerUtil();
			}
			options = CommonUtil.getImageBuilder().build();
			onEnableListener = new OnEnableListener();
			bannerUtil.setData(context,headerView,headPics,options,onEnableListener);
		}
	}
	
	class OnEnableListener implements BannerUtil.Listener{
		@Override
		public void listener(int which) {
			if (which == 1) {
				xlistview.requestDisallowInterceptTouchEvent(true);
			}
		}
	}
    
	/**
	 * Rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 + 0.5 = 5.0, giving 5.
	 */
	public int dp2Px(float dpVal) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpVal * scale + 0.5f);
	}

	/** 加载本地新闻数据**/
	private void loadingLocalData() {
		// Database reads run off the UI thread, and results return through the hosting Activity,
		// so context must be an Activity. A DbException leaves list null, which leads to a network
		// load.
		new Thread(){
			private List<NewsList> list;
			private List<HeadPic> headPics;
			public void run() {
				super.run();
				try {
					list = dbUtils.findAll(Selector.from(NewsList.class).where("fromIndex", "=", id));
					headPics = dbUtils.findAll(Selector.from(HeadPic.class).where("fromIndex", "=", id));
				} catch (DbException e) {
					e.printStackTrace();
				}
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty cache turns off the automatic refresh and goes straight to the
						// network.
						if (list == null || list.size() == 0) {
							needRefresh = false;
							loadFirstPageData();
							return;
						}
						xlistview.setVisibility(View.VISIBLE);
						loadFailLayout.setVisibility(View.GONE);
						loadNullLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						adapter.clear();
						if (headPics != null && headPics.size() != 0) {
							setHeaderData(headPics);
						}
						adapter.addAll(list);
						adapter.notifyDataSetChanged();
						// Marks the list as showing page 1, which is what the cache stores.
						xlistview.setCurrentPage(1);
					}
				});
			};
		}.start();
	}
	
	/**
	 * Requests 20 articles for the given page of this category; any earlier request is cancelled
	 * first. NewsListListHandler handles the reply.
	 */
	public void loadData(int pageIndex) {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		paramsMap.put("limit", 20);
		paramsMap.put("page", pageIndex);
		paramsMap.put("type", "article");
		paramsMap.put("type_id", id);
		if (handler != null) {
			handler.cancel(true);
		}
		handler = HttpUtil.post(context, "http://news.example/api4/category/listArticle", paramsMap, new NewsListListHandler());
	}
	
	
	 /** 保存本地文章栏目数据**/
	private void saveData(final List<NewsList> mlist,final List<HeadPic> headPics) {
		new Thread() {
			public void run() {
				// Locks on the shared Context so overlapping saves do not interleave their delete
				// and insert steps. Rows for this id are deleted before the new page and banner
				// are written, so the cache holds only the latest first page.
				synchronized (context) {
					try {
						dbUtils.delete(HeadPic.class, WhereBuilder.b("fromIndex", "=", id));
						dbUtils.delete(NewsList.class,WhereBuilder.b("fromIndex", "=", id));
						if (mlist != null) {
							int size = mlist.size();
							for (int i = 0; i < size; i++) {
								if (mlist.get(i) != null) {
									dbUtils.saveOrUpdate(mlist.get(i));
								}
							}
						}
						if (headPics != null) {
							dbUtils.saveOrUpdateAll(headPics);
						}
					} catch (DbException e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	
	@Override
	public void onRefresh() {
		// A refresh reloads whichever page the list reports as current.
		loadData(xlistview.getCurrentPage());
	}
	
	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}
	
	/** 加载栏目第一页网络数据**/
	public void loadFirstPageData(){
		// Resets paging to page 1 behind the loading view. It runs when the cache is empty and
		// when the failure or empty view is tapped.
		xlistview.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		loadData(xlistview.getCurrentPage());
	}
	
	
	private class NewsListListHandler extends HttpResponseHandler{
		@Override
		public void onSuccess(String content) throws Exception {
			// Only status 1 is read as data. Any other status, including a missing field read as
			// 0, shows the empty or failure state as a non-network failure.
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			switch (status) {
			case 1:
				JSONObject jsonData = jsonObject.optJSONObject("data");
				JSONObject jsonPage = jsonData.getJSONObject("page");
				int pageCount = jsonPage.getInt("pageTotal");
				// pageTotal from the response becomes the list's page count.
				xlistview.setPageCount(pageCount);
				
				List<NewsList> list = JsonUtil.toBeanList(jsonData.getString("list"), new TypeToken<List<NewsList>>(){});
				int size = list.size();
				for (int i = 0; i < size; i++) {
					// Each row and banner picture is tagged with this category id, the key the
					// cache is queried and deleted by.
					list.get(i).setFromIndex(id);
				}
				
				List<HeadPic> headPicList = JsonUtil.toBeanList(jsonData.getString("headPic"), new TypeToken<List<HeadPic>>(){});
				size = headPicList.size();
				for (int i = 0; i <size; i++) {
					headPicList.get(i).setFromIndex(id);
				}
				if (headPicList != null && headPicList.size() != 0) {
					setHeaderData(headPicList);
				}
				
				// A refresh or a page-1 load replaces the rows; later pages append.
				if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
					adapter.clear();
				}
				if (list != null && list.size() != 0) {
					adapter.addAll(list);
				}
				if(adapter == null){
					adapter = new NewsListAdapter(context);
					xlistview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
					if(bannerUtil != null){
						bannerUtil.notifyDataSetChanged();
					}
				}
				// The view state settles 300 ms later. Loading and failure views are hidden, the
				// empty view shows only when no rows remain, and the list is revealed once it has
				// rows.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						loadFailLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
								: View.GONE);
						if (!xlistview.isShown() && adapter.getCount() != 0) {
							xlistview.setVisibility(View.VISIBLE);
						}
						xlistview.update(true);
					}
				}, 300);
				
				if (xlistview.getCurrentPage() == 1) { // the cache holds the first page
					saveData(list,headPicList);
				}
				break;
			default:
				updateFailureState(false);
				break;
			}
			mLoading = false;
		}
		
		/**
		 * With rows still shown, a network failure keeps them and adds the failure view. With no
		 * rows, a network failure shows the failure view and any other failure shows the empty
		 * view. In every case the list is told the load failed.
		 */
		private void updateFailureState(boolean isNetworkFailure) {
			loadingLayout.setVisibility(View.GONE);
			if (adapter.isEmpty()) {
				if (isNetworkFailure) {
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				} else {
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			} else {
				loadFailLayout.setVisibility(isNetworkFailure ? View.VISIBLE : View.GONE);
				loadNullLayout.setVisibility(View.GONE);
			}
			xlistview.update(false);
		}
		
		@Override
		public void onFailure(Throwable throwable) {
			updateFailureState(true);
			mLoading = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Both the failure view and the empty view restart loading from page one.
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;

		default:
			break;
		}
	}
}
