/*
 * Shows one group's post list, fetched page by page from the server, with the group's icon and
 * description placed above the posts. onResume always restarts at page 1 through loadData(). That
 * sends a POST whose ListHandler fills the adapter, sets the list's page count and switches
 * between the loading, failed, empty and list views. On the first page the handler also reads the
 * group data and moves topLayout from the activity layout into the list as a header row. mLoading
 * is set while a request is pending, and onLoadMore checks it to skip overlapping requests.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.BanKuai;
import com.tordavo.todayfocus.model.Group;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class GroupActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {

    private ViewGroup baseLayout;
    private TextView groupNameTxt;
    private ImageView groupIcon;
    private TextView descriptionTxt;
    private View topLayout;

    private View loadingLayout;
    private View loadFailLayout;
    private View loadNullLayout;
    private XListView xlistview;

    private GroupAdapter adapter;

    private String groupId;
    private String groupName;
    /**
     * Set to true when a request is sent and cleared on every ListHandler outcome. Only onLoadMore
     * reads it, so refreshes and reloads can still overlap with a request in flight.
     */
    private boolean mLoading;

    private DisplayImageOptions options;

    /**
     * The same constant is both the intent extra key this activity reads and the name of the
     * request parameter sent to the server.
     */
    public static final String GROUP_ID = "group_id";

    /**
     * Parsed only from a page-1 response, so it holds the last first-page group data.
     */
    private Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);

        // If the extra is missing, groupId is null and is put into the request map as null.
        groupId = getIntent().getStringExtra(GROUP_ID);
        groupName = getIntent().getStringExtra("group_name");

        options = CommonUtil.getImageBuilder().build();

        initView();
    }

    private void initView() {
        baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
        topLayout = findViewById(R.id.topLayout);

        groupNameTxt = (TextView) findViewById(R.id.groupNameTxt);
        // The title comes straight from the intent; the group data loaded later never replaces it.
        groupNameTxt.setText(groupName);
        groupIcon = (ImageView) findViewById(R.id.groupIcon);
        descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);

        findViewById(R.id.postBtn).setOnClickListener(this);

        ((TextView) findViewById(R.id.loadNoDataHint)).setText("暂无帖子");

        initListView();
    }

    private void initListView() {
        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);
        loadingLayout = findViewById(R.id.view_loading);

        xlistview = (XListView) findViewById(R.id.xListView1);
        // Stays hidden until a response brings at least one row, so the loading, failed or empty
        // view shows alone.
        xlistview.setVisibility(View.GONE);

        adapter = new GroupAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        // Pull-to-refresh is off, so reloading happens through onResume, the retry views, or
        // onActivityResult calling xlistview.onRefresh().
        xlistview.setPullRefreshEnable(false);
        xlistview
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Header rows, including topLayout once added, take the first adapter
                        // positions; subtracting their count maps a click to a post index, and a
                        // negative result (a header click) is ignored.
                        position -= xlistview.getHeaderViewsCount();
                        if (position > -1) {
                            Intent intent = new Intent(
                                    context,
                                    PostsDetailActivity.class);
                            intent.putExtra("post_id",
                                    adapter.getItem(position).getId());
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate and each return from the
        // post or login screen, so the list is always rebuilt from page 1.
        loadData();
    }

    /**
     * Starts over at page 1: it shows the spinner, resets the list's paging state, hides the list,
     * then requests the page the list now reports as current.
     */
    public void loadData() {
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }

    /**
     * Sends one page request; the caller picks the page, and onRefresh and onLoadMore pass the
     * list's own current page.
     */
    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put(GROUP_ID, groupId);
        // The token is sent only when a user is logged in; otherwise the request carries just the
        // group id, page and limit.
        User user = MyApplication.getInstance().getUser_2();
        if (user != null) {
            requestMap.put("token", user.getToken());
        }
        requestMap.put("page", page);
        // Pages hold 20 posts each.
        requestMap.put("limit", 20);
        HttpUtil.post(context, "https://www.circleapp.example/api4/post/list", requestMap,
                new ListHandler());
    }

    /**
     * Expects JSON shaped like {status, data:{group_data, pages, list}}. A status of 1 fills the
     * list, and any other status is handled as an empty-result failure.
     */
    private class ListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            // optInt gives 0 when "status" is missing, which falls to the default branch.
            int status = object.optInt("status");
            switch (status) {
            case 1:
                loadFailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);

                JSONObject dataObject = object.optJSONObject("data");
                // 第一页，更新分组数据
                if (xlistview.getCurrentPage() == 1) {
                    // The group header data is read only on page 1; later pages leave the icon and
                    // description untouched.
                    group = JsonUtil.toBean(
                            dataObject.getString("group_data"), Group.class);

                    ImageLoader.getInstance().displayImage(group.getPic(),
                            groupIcon, options);
                    String description = group.getDescription();
                    // isEmpty also covers null, so a missing description shows as blank text.
                    if (TextUtils.isEmpty(description)) {
                        description = "";
                    }
                    descriptionTxt.setText(description);
                }
                int pageCount = dataObject.getInt("pages");
                xlistview.setPageCount(pageCount);
                String listStr = dataObject.getString("list");
                List<BanKuai> list = JsonUtil.toBeanList(listStr,
                        new TypeToken<List<BanKuai>>() {
                        });
                // 下拉刷新或者是第一页
                if (xlistview.isRefreshing()
                        || xlistview.getCurrentPage() == 1) {
                    // Page 1 or a refresh replaces the rows; any other page appends, so a second
                    // page of 20 after a first of 20 leaves 40 rows.
                    adapter.clear();
                }
                if (list != null && list.size() != 0) {
                    adapter.addAll(list);
                    if (xlistview.getCurrentPage() == 1) {
                        // The header moves only when page 1 has rows. Header rows need
                        // AbsListView.LayoutParams, hence the new params. The header-count check
                        // stops each onResume reload from adding it a second time. If page 1 is
                        // empty, topLayout stays where the layout file put it.
                        baseLayout.removeView(topLayout);
                        topLayout.setLayoutParams(new AbsListView.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                        if (xlistview.getHeaderViewsCount() == 0)
                            xlistview.addHeaderView(topLayout);
                    }
                }
                loadFailLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.GONE);
                // The empty view depends on the adapter's total count, not this page's list, so an
                // empty later page keeps earlier rows on screen.
                loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE
                        : View.GONE);
                if (!xlistview.isShown() && adapter.getCount() != 0) {
                    xlistview.setVisibility(View.VISIBLE);
                }
                xlistview.update(true);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                mLoading = false;
                break;

            default:
                // A server status other than 1 counts as no data, not as a network failure.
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

        /**
         * The failed view is shown only for network errors and the empty view only for bad
         * statuses, and either one only when no rows are loaded. If rows exist, both stay hidden
         * and the old rows remain.
         */
        private void updateFailureState(boolean networkError) {
            loadingLayout.setVisibility(View.GONE);
            if (adapter == null || adapter.isEmpty()) {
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
        // Reloads whatever page the list currently reports; the rows are cleared only if the list
        // reports that it is refreshing or on page 1.
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // Skipped while a request is pending, so fast scrolling doesn't send the same page twice.
        if (!mLoading) {
            loadData(xlistview.getCurrentPage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.postBtn:
            Intent intent;
            // Logged-in users go to the contribute screen with this group's id; others go to
            // login. Both use request code 1.
            if (MyApplication.getInstance().getUser_2() != null) {
                intent = new Intent(this, Group_ContributeActivity2.class);
                intent.putExtra("id", groupId);
            } else {
                intent = new Intent(this, LoginActivity.class);
            }
            startActivityForResult(intent, 1);
            break;
        case R.id.view_load_fail:
        case R.id.view_load_null:
            loadData();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Checks the result code, not the request code, so only a screen that returns result 1
        // triggers the list refresh.
        if (resultCode == 1) {
            xlistview.onRefresh();
        }
    }
}
