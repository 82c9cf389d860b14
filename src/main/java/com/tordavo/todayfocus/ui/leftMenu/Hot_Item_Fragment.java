/*
 * Shows one page of OtherAritcle entries as a paged list and opens NewsDetailActivity with the
 * tapped entry's id. Its index, read from the POSITION argument, sets the "hot" request value, so
 * the two tabs of HotActivity show different lists from the same endpoint. Loading follows the
 * same cycle as FriendsActivity: loadData posts a request, ListHandler fills or extends the
 * adapter, and mLoading blocks overlapping load-more calls until a reply is handled. Unlike there,
 * the empty view and the list's visibility are set only in the delayed runnable.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherAritcle;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.listView.XListView;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Hot_Item_Fragment extends Fragment  implements View.OnClickListener, XListView.IXListViewListener{
private XListView xlistview;
private Hot_Item_Adapter adapter;
private View loadingLayout;
private View loadFailLayout;
private View loadNullLayout;
private boolean mLoading;//是否正在加载数据
/**
 * Argument key shared with HotActivity's adapter; its string value only has to match between the
 * code that writes it and the code that reads it.
 */
public static final String POSITION = "positon";
private Context context;
private View layout;
int fragmentPosition;

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	layout = inflater.inflate(R.layout.fragment_news, null);
	return layout;
}

@Override
public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
	// Requires arguments carrying POSITION, as set by HotActivity.MyFragmentAdapter.getItem.
	fragmentPosition = getArguments().getInt(
			POSITION);
	// context must be set before initView and loadData, because both use it.
	context = getActivity();
	initView();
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
adapter = new Hot_Item_Adapter(context);
xlistview.setAdapter(adapter);
xlistview.setXListViewListener(this);
xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      int i = position - xlistview.getHeaderViewsCount();
      if (i > -1) {
        	Intent it=new Intent(context,NewsDetailActivity.class);
        	// Only the entry's id is passed, under "news_id"; the detail screen receives no other
        	// fields.
        	it.putExtra("news_id", adapter.getItem(i).getId());
        	startActivity(it);
      }
  }
});

}
public void contentShare(View view) {

}
@Override
public void onClick(View v) {
  switch (v.getId()) {        
  case R.id.view_load_null:
  case R.id.view_load_fail:
      loadFirstPageData();
      break;
  default:
      break;
  }
}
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
  requestMap.put("type", 1);
  // The tab index is shifted by one: tab 0 requests hot=1 and tab 1 requests hot=2.
  requestMap.put("hot", fragmentPosition+1);
  requestMap.put("page", page);
  requestMap.put("limit", 20);
  HttpUtil.post(context,"http://www.app-host.example/api4/category/otherAritcle", requestMap,new ListHandler());
}

@Override
public void onRefresh() {
  loadData(xlistview.getCurrentPage());
}

@Override
public void onLoadMore() {
  if(!mLoading) {
      loadData(xlistview.getCurrentPage());
  }
}


/**
* 列表数据回调
*/
private class ListHandler extends HttpResponseHandler {


  @Override
  public void onSuccess(String content) throws Exception {
  	JSONObject response = new JSONObject(content);
      int status = response.optInt("status");
      switch (status) {
      case 1:
          loadFailLayout.setVisibility(View.GONE);
          loadingLayout.setVisibility(View.GONE);
          JSONObject dataObject = response.optJSONObject("data");
          JSONObject pageObject = dataObject.getJSONObject("page");
          int pageCount = pageObject.getInt("pageTotal");
          xlistview.setPageCount(pageCount);// 此处设置分页的分页数量
          String data = dataObject.getString("list");
          List<OtherAritcle> list = JsonUtil.toBeanList(data, new TypeToken<List<OtherAritcle>>() {});
          // The first page and refreshes replace the rows; later pages append to them.
          if (xlistview.isRefreshing() || xlistview.getCurrentPage() == 1) {
              adapter.clear();
          }
          if (list != null && list.size() != 0) {
          	adapter.addAll(list);
          }
          if (adapter == null) {
              adapter = new Hot_Item_Adapter(context);
              xlistview.setAdapter(adapter);
          } else {
              adapter.notifyDataSetChanged();
          }
          new Handler().postDelayed(new Runnable() {
              public void run() {    
            	  loadFailLayout.setVisibility(View.GONE);
                  loadingLayout.setVisibility(View.GONE);
                  // An empty result shows the empty view after the delay, and the check below then
                  // keeps the list hidden.
                  loadNullLayout.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
                  // A list made visible earlier stays visible even if a later reply leaves the
                  // adapter empty.
                  if(!xlistview.isShown() && adapter.getCount()!=0) {
                      xlistview.setVisibility(View.VISIBLE);
                  }
                  xlistview.update(true);
                  mLoading = false;
              }
          }, 300);
          break;

      default:
          // A status other than 1, including a missing one that optInt reads as 0, is shown as an
          // empty result rather than a network error.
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
   * The fail or empty view appears only when nothing is listed yet. With items already on screen,
   * both stay hidden, so a failed next page does not replace them.
   */
  private void updateFailureState(boolean isNetExcption) {
      loadingLayout.setVisibility(View.GONE);
      if(adapter.isEmpty()) {
          if(isNetExcption) {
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

}
