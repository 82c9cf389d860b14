/*
 * Shows the discover page: a grid of followed tags, with a search panel that can replace the tag
 * area. On every resume the grid is rebuilt from the Tag table. Stored rows are shown as they are,
 * an existing but empty table shows only the trailing "more" cell, and a missing table triggers a
 * server fetch. A successful fetch keeps only tags flagged initialize == 1, saves them on a
 * background thread and shows them. Each list ends with a synthetic tag of id -1 that opens
 * TagChangeActivity, while every other tag opens TagDetailListActivity with its name. The views
 * found in initView are shared by the click handlers, the load methods and the response handler.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Tag;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现页：标签列表与搜索
 */
public class NewsFindFragment extends Fragment implements View.OnClickListener {

    /**
     * Shown in place of tagLayout by changeLayout.
     */
    private SearchLayout searchLayout;
    private View layout;
    /**
     * Holds the grid's tags and is null until initView. loadLocalData checks for null before using
     * it.
     */
    private NewsFindAdapter adapter;
    private GridView gridView;
    private Context context;
    /**
     * Loading and failure overlays, toggled by loadLocalData, loadRemoteData, onClick and the
     * response handler.
     */
    private View loadingLayout;
    private View loadFailLayout;
    /**
     * Null until onActivityCreated, which is why loadLocalData checks it.
     */
    private DbUtils dbUtils;
    private View tagLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.fragment_news_find, null);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity, kept for the database, the adapter, intents and HTTP calls.
        context = getActivity();
        // The same database name and version 5 are used by the news tabs and TagChangeActivity;
        // a version change drops the tables. Keep them in step when the version changes.
        dbUtils = DbUtils.create(context, "xUtils.db", 5,
                new DbUtils.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbUtils db, int oldVersion, int newVersion) {
                    }
                });
        // Runs after context is set, because initView builds the adapter with it. The first
        // loadLocalData from onResume then finds the adapter ready.
        initView();// 初始化视图
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also on the way back from tag editing, so the grid shows the tags saved there.
        loadLocalData();// 加載本地数据
    }

    /**
     * Example traces: three saved tags give four cells, the three plus the -1 "more" tag. An
     * existing empty table gives only the "more" cell. A missing table leaves the grid empty and
     * calls loadRemoteData, whose handler fills the grid later.
     */
    public void loadLocalData() {
        try {
            if (dbUtils != null && adapter != null) {
                // Cleared first so that repeated resumes do not append the same tags again.
                adapter.clear();
                List<Tag> list = dbUtils.findAll(Tag.class);
                // Separates a table that exists but has no rows from one that was never created;
                // only the second case goes to the server.
                boolean tableIsExist = dbUtils.tableIsExist(Tag.class);
                if (list != null && list.size() != 0) {
                    adapter.addAll(list);
                    adapter.add(getDefaultTag());
                    loadFailLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                } else if (tableIsExist) {
                    adapter.add(getDefaultTag());
                    loadFailLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    loadRemoteData();
                }
                // Re-attaching the adapter makes the grid redraw from the rebuilt contents.
                gridView.setAdapter(adapter);
            }
        } catch (DbException e) {
            // On a database error the grid stays as cleared above, which may leave it empty.
            e.printStackTrace();
        }
    }

    private void initView() {
        // 加载失败
        loadFailLayout = layout.findViewById(R.id.view_load_fail);
        // Tapping the failure view retries the server fetch (see onClick).
        loadFailLayout.setOnClickListener(this);
        // 正在加载
        loadingLayout = layout.findViewById(R.id.view_loading);

        // 搜索按钮
        layout.findViewById(R.id.searchIconLayout).setOnClickListener(this);
        tagLayout = layout.findViewById(R.id.tagLayout);
        searchLayout = (SearchLayout) layout.findViewById(R.id.searchLayout);
        searchLayout.setFragment(this);

        // 标签列表
        gridView = (GridView) layout.findViewById(R.id.gridView1);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside 0 to getCount()-1 are ignored.
                if (position > -1 && position < adapter.getCount()) {// 判断点击位置是否有效
                    Tag tag = adapter.getItem(position);
                    // -1 marks the synthetic trailing tag from getDefaultTag, which opens tag
                    // editing instead of a detail list.
                    if (tag.getId() == -1)
                        startActivity(new Intent(context, TagChangeActivity.class));
                    else {// 跳转标签对应资讯列表
                        Intent intent = new Intent(context, TagDetailListActivity.class);
                        String tagName = tag.getName();
                        // The detail screen receives only the tag name, under the key "tagName".
                        intent.putExtra("tagName", tagName);
                        startActivity(intent);
                    }
                }
            }
        });

        // Starts empty; loadLocalData fills it on resume.
        adapter = new NewsFindAdapter(context);
        gridView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.searchIconLayout:
                changeLayout(true);
                break;
            case R.id.view_load_fail:
                // The failure view is hidden before retrying. loadRemoteData shows the loading
                // view, and the response handler sets the final state.
                loadFailLayout.setVisibility(View.GONE);
                loadRemoteData();
                break;
        }
    }

    /**
     * true hides the tag area, shows the search panel and asks it to show the keyboard; false
     * reverses all three.
     */
    public void changeLayout(boolean showSearchLayout) {
        tagLayout.setVisibility(showSearchLayout ? View.GONE : View.VISIBLE);
        searchLayout.showInputMethod(showSearchLayout);
        searchLayout.setVisibility(showSearchLayout ? View.VISIBLE : View.GONE);
    }

    public boolean isSearchLayoutShow() {
        // isShown also requires every ancestor to be visible, so this returns false when the
        // fragment's own view is hidden, not only when the panel is GONE.
        return searchLayout.isShown();
    }

    /**
     * 加载远程数据
     */
    private void loadRemoteData() {
        // The response handler hides this view again on success and in updateFailureState.
        loadingLayout.setVisibility(View.VISIBLE);
        // The request carries no parameters.
        HashMap<String, String> requestMap = new HashMap<String, String>();
        HttpUtil.post(context, "http://www.newsapp.example/api4/tags/tags", requestMap,
                new DiscoveryHandler());
    }

    /**
     * 标签列表请求回调
     */
    private class DiscoveryHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            // optInt gives 0 when status is missing, which falls into the default branch.
            int status = object.optInt("status");
            switch (status) {
                case 1:// 返回正常
                    String data = object.optString("data");
                    List<Tag> list = JsonUtil.toBeanList(data,
                            new TypeToken<List<Tag>>() {
                            });
                    if (list != null) {
                        ArrayList<Tag> initializeList = new ArrayList<Tag>();// 默认已关注的标签
                        for (Tag tag : list) {
                            // Only tags with initialize 1 are kept. For example, if 4 of 10
                            // returned tags are flagged, 4 are saved and the grid shows 5 cells
                            // including "more".
                            if (tag.getInitialize() == 1)
                                initializeList.add(tag);
                        }
                        // 保存数据到本地数据库
                        saveData(initializeList);
                        // 更新数据
                        adapter.clear();
                        adapter.addAll(initializeList);
                        // The "more" tag is added to the adapter only and is never part of the
                        // saved list.
                        adapter.add(getDefaultTag());// 添加默认“更多”标签
                        adapter.notifyDataSetChanged();
                    }
                    loadFailLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    break;
                default:// 错误码
                    // Any status other than 1 counts as a non-network error, so an empty grid
                    // shows no failure view.
                    updateFailureState(false);
                    break;
            }
        }

        /**
         * 响应错误
         */
        @Override
        public void onFailure(Throwable error) {
            // 网络错误则提示
            HttpUtil.hasShowErrorToast(error);
            // A network failure can show the failure view, and tapping it retries.
            updateFailureState(true);
        }

        /**
         * 状态更改
         *
         * @param networkError 是否网络错误(false表示：无新数据或其他错误码)
         */
        private void updateFailureState(boolean networkError) {
            // The failure view appears only when the grid is empty and the cause is a network
            // error. Otherwise it stays hidden, because the existing tags are still shown.
            loadingLayout.setVisibility(View.GONE);
            if (adapter.isEmpty()) {// 如果本地为空，即首次加载或本地数据被清空
                // 且接口没有响应，说明接口请求出错
                if (networkError)
                    loadFailLayout.setVisibility(View.VISIBLE);
                else
                    // 标签列表为空
                    loadFailLayout.setVisibility(View.GONE);
            } else// 隐藏加载失败
                loadFailLayout.setVisibility(View.GONE);
        }

    }

    /**
     * 保存发现页数据(标签列表)到本地
     *
     * @param list
     */
    public void saveData(final List<Tag> list) {
        // Replaces the whole Tag table off the main thread, deleteAll first and then saveAll.
        // Saves lock on the application context, so two saves from this fragment cannot interleave
        // their delete and insert steps.
        new Thread() {
            public void run() {
                super.run();
                synchronized (context.getApplicationContext()) {
                    try {
                        dbUtils.deleteAll(Tag.class);// 先删除表中数据
                        dbUtils.saveAll(list);// 再保存数据
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 获得默认标签
     *
     * @return
     */
    private Tag getDefaultTag() {
        // Only the id is set, to -1, which the grid's click listener treats as the entry to tag
        // editing.
        Tag tag = new Tag();
        tag.setId(-1);
        return tag;
    }
}
