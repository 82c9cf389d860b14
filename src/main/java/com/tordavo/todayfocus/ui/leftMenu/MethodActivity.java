/*
 * Shows the list returned by one request made with "id" 132, with no paging: pull-to-refresh and
 * load-more are both disabled. Because of that, loadData runs only on create and when a failure or
 * empty overlay is tapped. MethodListHandler fills the adapter and toggles the loading, failure
 * and empty views. Tapping a row hands that Method object to MethodDetailActivity.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Method;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 方法
 */
public class MethodActivity extends BaseActivity implements View.OnClickListener{
	
	private XListView listView;
	private MethodAdapter adapter;
	private View loadingLayout,loadFailLayout,loadNullLayout;
	private boolean mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_left_menu_method);
		
		initView();
		loadData();
	}

	public void initView() {
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		loadingLayout = findViewById(R.id.view_loading);
		//方法列表
		listView=(XListView) findViewById(R.id.xListView1);
		// With both pull actions off, loadData is the only thing that fills the list.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
		adapter=new MethodAdapter(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Subtracts header rows first. Out-of-range positions, meaning headers or footers,
				// are ignored below.
				position-=listView.getHeaderViewsCount();
				if(position<0 || position>=adapter.getCount()){
					return;
				}
				Intent intent = new Intent(MethodActivity.this, MethodDetailActivity.class);
				// The item travels as a Serializable extra.
				intent.putExtra("method", adapter.getItem(position));
				startActivity(intent);
			}
		});
	}


	public void onClick(View v) {
		switch(v.getId()){
		case R.id.view_load_fail:
		case R.id.view_load_null:
			// Both overlays retry the same single request.
			loadData();
			break;
		}
	}
	
	
	
	/**
	 * 加载数据
	 */
	public void loadData() {
		mLoading = true;
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The only parameter sent is "id", set to 132.
		params.put("id", 132);//方法
		HttpUtil.post(context, "http://api.example/api4/category/categorys", params, new MethodListHandler());
	}
	
	
	private class MethodListHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject jsonObject = new JSONObject(content);
			int status = jsonObject.optInt("status");
			switch(status){
			case 1:
				loadFailLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				//数据
				String json = jsonObject.getString("data");
				List<Method> methods = JsonUtil.toBeanList(json, new TypeToken<List<Method>>(){});
				//加载界面
				if(listView.isRefreshing() || listView.getCurrentPage()==1){
					adapter.clear();
				}
				if(methods!=null && methods.size()!=0){
					adapter.addAll(methods);
				}
				// The empty view shows when the response left no rows.
				loadNullLayout.setVisibility(adapter.getCount()==0?View.VISIBLE:View.GONE);
				if(adapter==null){
					adapter = new MethodAdapter(context);
					listView.setAdapter(adapter);
				}else{
					adapter.notifyDataSetChanged();
				}
				if(!listView.isShown()){
					listView.setVisibility(View.VISIBLE);
				}
				listView.update(true);
				mLoading = false;
				break;
			default:
				updateFailureState(false);
				break;
			}
		}

		/**
		 * Hides the spinner. When nothing is loaded, a network error shows the failure view and a
		 * non-1 status shows the empty view. When rows are already present, both overlays are
		 * hidden.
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
			listView.update(false);
		}
		
		@Override
		public void onFailure(Throwable error) {
			updateFailureState(true);
			mLoading = false;
		}

	}

}
