/*
 * Lists picture sets from a paged media endpoint in an XListView, and logs the index of a tapped
 * item. onCreate sets up the views and loads page 1. loadData sends the request and
 * MediaListHandler parses the reply into Pic objects for PicAdapterCopy. The handler also switches
 * the loading, empty and failure overlays. The mLoading field links the request path and the
 * handler, so a load-more request is started only when none is in flight.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Pic;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Deprecated
public class PicActivityCopy extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Overlays that replace the list: empty result, network failure, and the first-page spinner.
     */
    private View loadNullLayout;
    private View loadFailLayout;
    private View loadingLayout;
    private XListView xlistview;

    private PicAdapterCopy adapter;

    /**
     * True from loadData until the handler finishes. After a success it is reset in the 300 ms
     * delayed runnable, not right away.
     */
    private boolean mLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_pic);

        initView();
        loadFirstPageData();
    }

    public void initView() {

        loadFailLayout = findViewById(R.id.view_load_fail);
        loadNullLayout = findViewById(R.id.view_load_null);
        loadFailLayout.setOnClickListener(this);
        loadNullLayout.setOnClickListener(this);

        loadingLayout = findViewById(R.id.view_loading);

        xlistview = (XListView) findViewById(R.id.xListView1);
        // The list stays hidden until the handler's delayed runnable makes it visible.
        xlistview.setVisibility(View.GONE);
        adapter = new PicAdapterCopy(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);

        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header rows of XListView shift click positions. For example, position 1 with
                // one header is item 0, and anything outside the adapter range is skipped.
                int pos = position - xlistview.getHeaderViewsCount();
                if (pos > -1 && pos < adapter.getCount()) {
                    Pic pic = adapter.getItem(pos);

                    Log.i("mytag", "videoView onitem" + pos);
                }

            }
        });


    }

    public void contentShare(View view) {

    }

    @Override
    public void onClick(View v) {
        // Tapping either overlay retries from the first page.
        switch (v.getId()) {
            case R.id.view_load_fail:
            case R.id.view_load_null:
                loadFirstPageData();
                break;

        }
    }

    /**
     * Resets the list and forces page 1 before fetching, so a retry never continues from a stale
     * page.
     */
    public void loadFirstPageData() {
        loadingLayout.setVisibility(View.VISIBLE);
        xlistview.reset();
        xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
        loadData(xlistview.getCurrentPage());
    }


    public void loadData(int page) {
        // Clearing the overlays here keeps an earlier error from showing during the new request.
        mLoading = true;

        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("type", "picture");
        params.put("page", page);
        params.put("limit", 20);
        HttpUtil.post(context, "http://www.newsfeed.example/api4/category/media", params, new MediaListHandler());
    }

    @Override
    public void onRefresh() {
        loadData(xlistview.getCurrentPage());
    }

    @Override
    public void onLoadMore() {
        // This guard stops overlapping requests while mLoading is set.
        if (!mLoading) loadData(xlistview.getCurrentPage());
    }

    private class MediaListHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {

            JSONObject json = new JSONObject(content);
            // optInt gives 0 when status is absent, which counts as failure.
            int status = json.optInt("status");

            switch (status) {
                case 1:
                    loadFailLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);

                    JSONObject dataObj = json.optJSONObject("data");
                    JSONObject pageObj = dataObj.getJSONObject("page");
                    int pageCount = pageObj.getInt("pageTotal");
                    xlistview.setPageCount(pageCount);

                    String listJson = dataObj.getString("list");
                    List<Pic> list = JsonUtil.toBeanList(listJson, new TypeToken<List<Pic>>() {
                    });

                    // Refreshing or being on page 1 discards old items. Otherwise new items are
                    // appended, so page 2 with 20 items brings the list to 40.
                    if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                        adapter.clear();
                    }
                    if (list != null && list.size() != 0) {
                        adapter.addAll(list);
                    }

                    // Shown only if the adapter holds nothing at all after this page is applied.
                    loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    if (adapter == null) {
                        adapter = new PicAdapterCopy(context);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                    // After 300 ms the list is made visible, marked as updated successfully, and
                    // opened to further loads.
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
         * A failure never hides loaded data. Its overlay appears only when the adapter is empty:
         * the failure view for network errors, the empty view for a bad status.
         */
        private void updateFailureState(boolean networkErr) {
            loadingLayout.setVisibility(View.GONE);
            if (adapter.isEmpty()) {
                if (networkErr) {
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
            updateFailureState(true);
            mLoading = false;
        }

    }
}
