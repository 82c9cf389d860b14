/*
 * Shows one news category in an XListView, identified by the id and position passed in the
 * fragment arguments. At start, cached articles and head pictures for that category are read from
 * the database on a background thread. If any articles exist they are shown as page 1; otherwise
 * the first page is fetched. Every request goes through loadData, which cancels the previous
 * pending request. The response handler fills the adapter, clearing it on refresh or page 1, and
 * updates the loading, empty and failure views after a short delay. When page 1 arrives it
 * rewrites the category's cache. The first time the tab becomes visible with cached rows, one
 * refresh runs so that fresh data replaces the cache.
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
import com.tordavo.todayfocus.model.HeadPic;
import com.tordavo.todayfocus.model.NewsList;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 本地数据删除时机：每次成功从接口获得资讯列表正确数据时，删除历史数据。
 */
public class NewsListFragment extends Fragment implements XListView.IXListViewListener,
        View.OnClickListener {

    private NewsListAdapter adapter;
    private XListView xlistview;
    private DbUtils dbUtils;
    /**
     * True from loadData until the handler finishes either way; onLoadMore does nothing while it
     * is set.
     */
    private boolean mLoading;
    /**
     * The latest request, cancelled before each new one so an older response cannot arrive after a
     * newer one.
     */
    private HttpHandler<String> handler;
    private View layout;
    /**
     * Pager position from the arguments, handed to the adapter.
     */
    private int position;
    /**
     * Category id, sent as type_id and stored as fromIndex on cached rows to filter them per
     * category.
     */
    private int id;
    private View loadFailLayout;
    private View loadNullLayout;
    private View loadingLayout;
    /**
     * Allows one automatic refresh when the tab becomes visible. It is cleared after that refresh,
     * or when an empty cache already led to a first-page fetch.
     */
    private boolean needRefresh = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_listview, null);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initData must run first: initView passes position to the adapter, and the cache read
        // uses id.
        initData();
        initView();

        dbUtils = DbUtils.create(getActivity(), "xUtils.db", 4,
                new DbUtils.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbUtils db, int oldVersion,
                                          int newVersion) {
                        // On a version rise both cache tables are dropped, each in its own try so
                        // that one failure does not skip the other.
                        if (newVersion > oldVersion) {
                            try {
                                db.dropTable(NewsList.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            try {
                                db.dropTable(HeadPic.class);
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

        // Must come after dbUtils is created, because the background read uses it.
        loadingLocalData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Refreshes only when cached rows are already shown, 300 ms after becoming visible. The
        // adapter check also covers calls made before the views exist.
        if (isVisibleToUser && needRefresh && adapter != null && adapter.getCount() != 0)
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    xlistview.onRefresh();
                    // Cleared so that later visibility changes do not refresh again.
                    needRefresh = false;
                }
            }, 300);
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initData() {
        // The arguments must carry position and id; getInt returns 0 for a missing key.
        position = getArguments().getInt("position");
        id = getArguments().getInt("id");
    }

    private void initView() {
        // 请求失败
        loadFailLayout = layout.findViewById(R.id.view_load_fail);
        loadNullLayout = layout.findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        // 正在加载
        loadingLayout = layout.findViewById(R.id.view_loading);
        xlistview = (XListView) layout.findViewById(R.id.choice_xlist);
        // The list stays hidden until cached or fetched rows arrive.
        xlistview.setVisibility(View.GONE);
        adapter = new NewsListAdapter(getActivity());
        adapter.setOnEnableListener(new OnEnableListener());
        adapter.setPagerPosition(position);
        xlistview.setAdapter(adapter);
        // This fragment receives the list's refresh and load-more callbacks.
        xlistview.setXListViewListener(this);

    }

    /**
     * 加載本地数据
     */
    private void loadingLocalData() {
        // The database read runs off the main thread, then moves to the UI thread to show the rows
        // or fetch page 1.
        new Thread() {
            // Results kept on the thread object so the UI runnable can read them.
            private List<NewsList> list;
            private List<HeadPic> headPics;

            public void run() {
                super.run();
                // 更新资讯列表
                try {
                    // Both queries filter on fromIndex = id, the value set on each row before it
                    // is saved.
                    list = dbUtils.findAll(Selector.from(NewsList.class)
                            .where("fromIndex", "=", id));
                    headPics = dbUtils.findAll(Selector.from(HeadPic.class)
                            .where("fromIndex", "=", id));
                } catch (DbException e) {
                    // After a database error the lists may be null; a null article list leads to a
                    // network fetch below.
                    e.printStackTrace();
                }

                Activity activity = getActivity();
                if (activity == null) { // left the screen during the read
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (list == null || list.size() == 0) {
                            // An empty cache cancels the later visibility refresh, because
                            // loadFirstPageData already fetches fresh data.
                            needRefresh = false;
                            loadFirstPageData();
                        } else {
                            xlistview.setVisibility(View.VISIBLE);
                            loadFailLayout.setVisibility(View.GONE);
                            loadNullLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            adapter.clear();
                            adapter.addAll(list, headPics);
                            adapter.notifyDataSetChanged();
                            // Cached rows count as page 1 for later loads.
                            xlistview.setCurrentPage(1);
                        }
                    }
                });

            }
        }.start();
    }

    /**
     * Requests one page with limit 20, type "article" and type_id set to this category's id.
     */
    public void loadData(int page) {
        mLoading = true;
        // Hidden at each request so that a retry clears old error views.
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("limit", 20);
        requestMap.put("page", page);
        requestMap.put("type", "article");
        requestMap.put("type_id", id);

        if (handler != null)
            handler.cancel(true);
        handler = HttpUtil.get(getActivity(), "http://www.newsapp.example/api4/category/list",
                requestMap, new NewsListListHandler());
    }

    /**
     * 资讯列表请求回调
     * 状态1：获取新闻列表，响应参数 list:新闻列表 page:分页信息 headPic:头图
     */
    private class NewsListListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            switch (status) {
                case 1:// 成功状态
                    JSONObject dataObject = object.optJSONObject("data");
                    // The server's total page count is passed to the list.
                    int pageCount = dataObject.getJSONObject("page").getInt(
                            "pageTotal");
                    xlistview.setPageCount(pageCount);
                    List<NewsList> list = JsonUtil.toBeanList(
                            dataObject.getString("list"),
                            new TypeToken<List<NewsList>>() {
                            });

                    // Each article gets this category's id so that saveData and the cache read can
                    // find it.
                    for (int i = 0, size = list.size(); i < size; i++)
                        list.get(i).setFromIndex(id);

                    List<HeadPic> list_headPic = JsonUtil.toBeanList(
                            dataObject.getString("headPic"),
                            new TypeToken<List<HeadPic>>() {
                            });
                    for (int i = 0, size = list_headPic.size(); i < size; i++)
                        list_headPic.get(i).setFromIndex(id);
                    // A refresh or a page-1 load replaces the content; any other page is appended.
                    if (xlistview.isRefreshing()
                            || xlistview.getCurrentPage() == 1) {
                        adapter.clear();
                    }
                    if (list != null && list.size() != 0) {
                        adapter.addAll(list, list_headPic);
                    }
                    if (adapter == null) {
                        adapter = new NewsListAdapter(getActivity());
                        adapter.setOnEnableListener(new OnEnableListener());
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // The overlay changes run 300 ms later on the thread that created this
                    // Handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadFailLayout.setVisibility(View.GONE);
                            loadingLayout.setVisibility(View.GONE);
                            // For example, a page 1 with no articles and no earlier rows leaves
                            // the count at 0 and shows the empty view.
                            loadNullLayout
                                    .setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                                            : View.GONE);
                            // 列表未显示且有数据时显示列表
                            if (!xlistview.isShown() && adapter.getCount() != 0)
                                xlistview.setVisibility(View.VISIBLE);
                            xlistview.update(true);
                        }
                    }, 300);

                    // 保存数据到本地: the cache holds the first page
                    if (xlistview.getCurrentPage() == 1)
                        saveData(list, list_headPic);
                    break;
                default:// 失败状态
                    // Any status other than 1 is treated as no data, not as a network error.
                    updateFailureState(false);
                    break;
            }
            // Cleared for every status so that load-more can run again.
            mLoading = false;
        }

        /**
         * With an empty adapter, a network error shows the failure view and any other cause shows
         * the empty view. With rows present, the rows stay, the empty view is hidden and the
         * failure view appears only for network errors.
         */
        private void updateFailureState(boolean networkError) {
            loadingLayout.setVisibility(View.GONE);
            if (adapter.isEmpty()) {// 如果本地为空，即首次加载或本地数据被清空
                // 且接口没有响应，说明接口请求出错
                if (networkError) {
                    loadFailLayout.setVisibility(View.VISIBLE);
                    loadNullLayout.setVisibility(View.GONE);
                } else {
                    loadFailLayout.setVisibility(View.GONE);
                    loadNullLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (networkError)
                    loadFailLayout.setVisibility(View.VISIBLE);
                else
                    loadFailLayout.setVisibility(View.GONE);
                loadNullLayout.setVisibility(View.GONE);
            }
            xlistview.update(false);
        }

        /**
         * 响应错误，显示错误
         * @param error
         */
        @Override
        public void onFailure(Throwable error) {
            // mLoading is cleared after the views are updated.
            updateFailureState(true);
            mLoading = false;
        }

    }

    /**
     * 保存资讯列表数据到本地数据库
     *
     * @param list 新闻列表
     * @param list_headPic 头图列表
     */
    private void saveData(final List<NewsList> list,
                          final List<HeadPic> list_headPic) {
        // Replaces this category's cache off the main thread: it deletes HeadPic and NewsList rows
        // with fromIndex = id, then saves the new ones. Other categories' rows are left alone.
        new Thread() {
            public void run() {
                super.run();
                // Serializes saves on the shared database, so one category's delete and
                // insert do not interleave with another save.
                synchronized (dbUtils) {
                    try {
                        dbUtils.delete(HeadPic.class,
                                WhereBuilder.b("fromIndex", "=", id));
                        dbUtils.delete(NewsList.class,
                                WhereBuilder.b("fromIndex", "=", id));

                        if (list != null) {
                            // Null articles are skipped one by one, while head pictures are saved
                            // in a single batch.
                            for (int i = 0, size = list.size(); i < size; i++)
                                if (list.get(i) != null)
                                    dbUtils.saveOrUpdate(list.get(i));
                        }

                        if (list_headPic != null)
                            dbUtils.saveOrUpdateAll(list_headPic);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    @Override
    public void onRefresh() {
        // Loads whichever page the list reports as current.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Skipped while a request is pending, because loadData would cancel it.
        if (!mLoading)
            loadData(xlistview.getCurrentPage());
    }

    /**
     * Hides the list, shows the loading view, resets the list and loads page 1. It is used for an
     * empty cache and for both retry views.
     */
    public void loadFirstPageData() {
        xlistview.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        xlistview.reset();
        xlistview.setCurrentPage(1);
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_load_fail:// 加载失败
            case R.id.view_load_null:
                loadFirstPageData();
                break;
        }
    }

    class OnEnableListener implements NewsListAdapter.OnEnableListener {

        @Override
        public void listener(int type) {
            // Only type 1 is handled: it asks the list's parents not to intercept the current
            // touch gesture.
            if (type == 1) {
                xlistview.requestDisallowInterceptTouchEvent(true);
            }
        }

    }
}
