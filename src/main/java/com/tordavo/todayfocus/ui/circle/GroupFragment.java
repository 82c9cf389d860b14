/*
 * Older fragment form of the group post list: it loads pages of posts for the group id in its
 * arguments into a GroupAdapter inside an XListView. onActivityCreated binds the views and loads
 * page 1 once. loadData posts the page request, and ListHandler fills or appends rows and picks
 * the loading, failed, empty or list view. Unlike the activity, it has no group header and leaves
 * pull-to-refresh as the list sets it. mLoading guards only onLoadMore against overlapping
 * requests.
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
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.BanKuai;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class GroupFragment extends Fragment implements View.OnClickListener,
        XListView.IXListViewListener {

    private View loadingLayout;
    private View loadFailLayout;
    private View loadNullLayout;
    private XListView xlistview;
    private GroupAdapter adapter;

    private Context context;
    private View layout;

    private boolean mLoading;

    public static final String GROUP_ID = "group_id";
    String group_id;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // a container.
        layout = inflater.inflate(R.layout.fragment_news, null);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() returns null when the fragment was created without a bundle, so callers
        // must supply one holding GROUP_ID.
        group_id = getArguments().getString(GROUP_ID);

        context = getActivity();
        initView();
        // Data loads once here; there is no reload on resume as the activity does.
        loadFirstPageData();
    }

    public void initView() {

        loadFailLayout = layout.findViewById(R.id.view_load_fail);
        loadNullLayout = layout.findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        loadingLayout = layout.findViewById(R.id.view_loading);

        xlistview = (XListView) layout.findViewById(R.id.xListView1);
        xlistview.setVisibility(View.GONE);

        // Built here before any request, so the adapter already exists when ListHandler runs.
        adapter = new GroupAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        xlistview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Removes the list's header rows from the clicked position; clicks on
                        // header rows give a negative index and do nothing.
                        position -= xlistview.getHeaderViewsCount();
                        if (position > -1) {
                            Intent intent = new Intent(getActivity(),
                                    PostsDetailActivity.class);
                            intent.putExtra("post_id",
                                    adapter.getItem(position).getId());
                            startActivity(intent);
                        }
                    }
                });
    }

    public void contentShare(View view) {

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
     * Resets paging to page 1, shows the spinner and hides the list before requesting. The retry
     * views call it as well.
     */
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
        // The group id comes from the arguments; the token is added only for a logged-in user, and
        // each page asks for 20 posts.
        requestMap.put(GROUP_ID, group_id);
        User user = MyApplication.getInstance().getUser_2();
        if (user != null) {
            requestMap.put("token", user.getToken());
        }
        requestMap.put("page", page);
        requestMap.put("limit", 20);
        HttpUtil.post(context, "https://www.circleapp.example/api4/post/list", requestMap,
                new ListHandler());
    }

    /**
     * Reads {status, data:{pages, list}}; any group_data in the response is ignored. Any status
     * other than 1, including a missing status (optInt gives 0), goes to
     * updateFailureState(false).
     */
    private class ListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            switch (status) {
            case 1:
                loadFailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                JSONObject dataObject = object.optJSONObject("data");
                int pageCount = dataObject.getInt("pages");
                xlistview.setPageCount(pageCount);
                String listStr = dataObject.getString("list");
                List<BanKuai> list = JsonUtil.toBeanList(listStr,
                        new TypeToken<List<BanKuai>>() {
                        });
                // 下拉刷新或者是第一页
                if (xlistview.isRefreshing()
                        || xlistview.getCurrentPage() == 1) {
                    // Rows are replaced on page 1 or during a pull refresh and appended otherwise,
                    // so page 2 adds to page 1's rows.
                    adapter.clear();
                }
                if (list != null && list.size() != 0) {
                    adapter.addAll(list);
                }
                if (adapter == null) {
                    adapter = new GroupAdapter(context);
                    xlistview.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                loadFailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // Decided by the adapter's total row count, so an empty later page doesn't hide
                // rows already shown.
                loadNullLayout
                        .setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                                : View.GONE);
                if (!xlistview.isShown() && adapter.getCount() != 0) {
                    xlistview.setVisibility(View.VISIBLE);
                }
                xlistview.update(true);

                mLoading = false;
                break;

            default:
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
            // With no rows, a network error shows the failed view and a bad status shows the empty
            // view. With rows, both stay hidden so the existing list remains visible.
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
    }

    @Override
    public void onRefresh() {
        // Requests the list's current page; ListHandler clears the rows if the list reports it is
        // refreshing.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Dropped while an earlier request is pending; refreshes are not guarded this way.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }
}
