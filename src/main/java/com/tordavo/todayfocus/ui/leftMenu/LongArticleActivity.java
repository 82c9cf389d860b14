/*
 * A screen listing long articles page by page from a single endpoint. onCreate builds the views
 * and loads page 1. Each load posts type, page and limit, and ArticleListHandler either replaces
 * or appends the adapter rows before switching among the loading, failure, empty and list views.
 * The mLoading flag is set for each request and cleared by the handler, and load-more checks it
 * before requesting. Tapping a row opens NewsDetailActivity with the article's id.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherAritcle;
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
 * 原创长文
 */
public class LongArticleActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener{

	private XListView xlistview;
	private LongArticleAdapter adapter;
	/**
	 * True while a request is in flight. onLoadMore checks it so that scrolling does not send a
	 * second request.
	 */
	private boolean mLoading; 
	private View loadingLayout,loadFailLayout,loadNullLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_long_article);
		initView();
		loadFirstPageData();
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		//文章列表
		xlistview=(XListView) findViewById(R.id.xListView1);
		// The list stays hidden until the first successful response reveals it.
		xlistview.setVisibility(View.GONE);
		adapter=new LongArticleAdapter(context);
		xlistview.setAdapter(adapter);
		xlistview.setXListViewListener(this);
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The click position counts header rows. With one header, position 1 maps to item
				// 0.
				position-=xlistview.getHeaderViewsCount();
				// Taps on a header (negative after the offset) or a footer (at or past the item
				// count) are ignored.
				if(position<0 || position>=adapter.getCount()){
					return;
				}
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("news_id", adapter.getItem(position).getId());
				startActivity(intent);
			}
		});
	}

	public void contentShare(View view) {
	}

	public void onClick(View v) {
		switch(v.getId()){
		// Tapping either overlay retries from page 1.
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadFirstPageData();
			break;
		}
	}

	
	public void loadFirstPageData(){
		// Restarts paging: the list is reset to page 1 and hidden behind the loading view.
		loadingLayout.setVisibility(View.VISIBLE);
		xlistview.reset();
		xlistview.setCurrentPage(1);
		xlistview.setVisibility(View.GONE);
		loadData(xlistview.getCurrentPage());
	}
	
	/**
	 * 加载指定页的数据
	 * @param page 页码
	 */
	public void loadData(int page){
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Sends type 7, the requested page and at most 20 items per page.
		params.put("type", 7);//(长文7)
		params.put("page", page);
		params.put("limit", 20);
		HttpUtil.post(context, "http://api.example/api4/category/otherAritcle", params, new ArticleListHandler());
	}
	
	/**
	 * 刷新
	 */
	public void onRefresh() {
		// Reloads the current page without checking mLoading. Because the list is refreshing, the
		// handler clears the rows and replaces them.
		loadData(xlistview.getCurrentPage());
	}
	
	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		if(!mLoading){
			loadData(xlistview.getCurrentPage());	
		}
	}
	
	
	private class ArticleListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			switch(status){
			case 1:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				//获取页数等信息
				JSONObject dataObj = jsonObject.optJSONObject("data");
				// Uses get rather than opt, so a missing "page" or "pageTotal" throws out of
				// onSuccess before any view below is updated.
				int pageCount = dataObj.getJSONObject("page").getInt("pageTotal");
				xlistview.setPageCount(pageCount);
				//文章列表
				String json = dataObj.getString("list");
				List<OtherAritcle> news = JsonUtil.toBeanList(json, new TypeToken<List<OtherAritcle>>(){});
				//加载页面
				if(xlistview.isRefreshing() || xlistview.getCurrentPage()==1){
					adapter.clear();
				}
				if(news!=null && news.size()!=0){
					adapter.addAll(news);
				}
				// The empty view shows only when no rows remain after the merge, such as page 1
				// returning an empty list.
				loadNullLayout.setVisibility(adapter.getCount()==0?View.VISIBLE:View.GONE);
				if(adapter==null){
					adapter=new LongArticleAdapter(context);
					xlistview.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				if(!xlistview.isShown()){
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

		/**
		 * Hides the spinner. A network error shows the failure view, while a non-1 status shows
		 * the empty view, but only when no rows are loaded. With rows already present, both
		 * overlays stay hidden and the existing rows remain visible.
		 */
		private void updateFailureState(boolean networkError) {
			loadingLayout.setVisibility(View.GONE);
			if(adapter.isEmpty()){
				if(networkError){
					loadFailLayout.setVisibility(View.VISIBLE);
					loadNullLayout.setVisibility(View.GONE);
				}else{
					loadFailLayout.setVisibility(View.GONE);
					loadNullLayout.setVisibility(View.VISIBLE);
				}
			}else{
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
