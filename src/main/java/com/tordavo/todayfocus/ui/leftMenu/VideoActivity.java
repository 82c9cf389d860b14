/*
 * Shows a paged list of videos fetched by an HTTP POST and opens a video's detail screen when a
 * row is tapped. onCreate wires the views and loads page 1. loadData posts the request, and
 * MediaListHandler either replaces or appends the adapter's items, switches between the loading,
 * empty and failure overlays, and reveals the list. loadData, the handler and onLoadMore share
 * mLoading, so a load-more scroll does not send a second request while one is pending. Tapping the
 * empty or failure overlay restarts from page 1.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Video;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 多媒体-视频
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Kept hidden until a successful response arrives; its current page decides which page
	 * loadData requests.
	 */
	private XListView xlistview;
	/**
	 * The failure overlay is for network errors and the empty overlay is for no results; both are
	 * clickable retry targets.
	 */
	private View loadFailLayout;
	private View loadNullLayout;
    private View loadingLayout;
	
	/**
	 * True from the moment a request is sent until the handler finishes. On success it is cleared
	 * only in the 300 ms delayed runnable, so load-more scrolls before then are ignored.
	 */
	private boolean mLoading;
    
    private VideoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_left_menu_video);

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
        xlistview.setVisibility(View.GONE);
        
        // Created once; later responses only clear or append to it.
        adapter = new VideoAdapter(context);
        xlistview.setAdapter(adapter);
        xlistview.setXListViewListener(this);
        
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions count the list's header views, so they are subtracted to get an
                // adapter index. With one header, tapping the first video gives 1, which becomes
                // 0.
                position -= xlistview.getHeaderViewsCount();
                // Rejects taps on headers, which become negative, and on anything after the last
                // item, such as footers.
                if (position > -1 && position < adapter.getCount()) {
                    Video video = adapter.getItem(position);
                    Intent intent = new Intent(context, NewsDetailActivity.class);
                    // The video's id is sent under the news_id key, the same key used to open a
                    // news item in the detail screen.
                    intent.putExtra("news_id", video.getId());
                    startActivity(intent);
                }
            }
        });
    }

    public void contentShare(View v) {
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_load_null:
        case R.id.view_load_fail:
            loadFirstPageData();
            break;
        }
    }
	
	/**
	 * Shows the loading overlay, hides the list and asks it for page 1; this is used both at
	 * start-up and as the overlays' retry action.
	 */
	public void loadFirstPageData() {
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
        xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}

    /**
     * Hides both status overlays before posting, so a retry does not keep showing an old message.
     */
    public void loadData(int page) {
        mLoading = true;
        loadFailLayout.setVisibility(View.GONE);
        loadNullLayout.setVisibility(View.GONE);

        // 拼接url、参数
        HashMap<String, Object> requestMap = new HashMap<>();
        // Requests the video category, 20 items per page.
        requestMap.put("type", "video");
        requestMap.put("page", page);
        requestMap.put("limit", 20);
        // 发送请求
        HttpUtil.post(context, "http://www.newsapp.example/api4/category/media", requestMap, new MediaListHandler());
    }

	@Override
	public void onRefresh() {
		// Reloads the list's current page; the handler clears the adapter while the list is
		// refreshing, so the result replaces the old rows.
		loadData(xlistview.getCurrentPage());
	}

	@Override
	public void onLoadMore() {
		if (!mLoading) {
			loadData(xlistview.getCurrentPage());
		}
	}

	/**
	 * Status 1 counts as success; any other status is handled like an empty result, and onFailure
	 * like a network error.
	 */
	private class MediaListHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
            JSONObject response = new JSONObject(content);
            int returnState = response.optInt("status");
            switch (returnState) {
                case 1:
                    loadFailLayout.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    // 数据解析
                    JSONObject data = response.optJSONObject("data");
                    // pageTotal is stored on the list with setPageCount.
                    JSONObject page = data.getJSONObject("page");
                    int pageCount = page.getInt("pageTotal");
                    xlistview.setPageCount(pageCount);
                    String listJson = data.getString("list");
                    List<Video> list = JsonUtil.toBeanList(listJson, new TypeToken<List<Video>>() {
                    });
                    // A refresh or a page-1 response replaces the contents, and later pages
                    // append. A 20-video page 2 is added after the first 20.
                    if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
                        adapter.clear();
                    }
                    if (list == null || list.size() == 0) {
                    } else {
                        adapter.addAll(list);
                    }
                    // 数据为空
                    loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                    // 加载数据
                    if (adapter == null) {
                        adapter = new VideoAdapter(context);
                        xlistview.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    // After 300 ms the runnable shows the list, calls update(true) and then clears
                    // mLoading; it runs on the Looper of the thread that called onSuccess.
                    new Handler().postDelayed(new Runnable() {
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
         * The overlay choice applies only when nothing has loaded yet. With existing rows, both
         * overlays stay hidden and the earlier videos remain on screen.
         */
        private void updateFailureState(boolean networkError) {
            loadingLayout.setVisibility(View.GONE);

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
            // A network error shows the retry overlay if the list is empty, and clears mLoading so
            // the next load can start.
            updateFailureState(true);
            mLoading = false;
		}
	}
}
