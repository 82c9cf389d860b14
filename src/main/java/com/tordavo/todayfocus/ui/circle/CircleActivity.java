/*
 * Shows the circle section as a tab strip over a ViewPager of category pages, inside a
 * MainActivity parent. onCreate builds the views and then fills the tabs from a JSON string
 * resource with status, msg and data fields. onResume reads the logged-in user from MyApplication.
 * When there is one, it requests fresh account data, and RefreshHandler replaces the shared user
 * field, stores it back in MyApplication and updates the unread-message badge. The back key exits
 * only on a second press within 2000 ms.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.CircleTap;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.my.MessageActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.indicator.ViewPagerIndicator;
import com.tordavo.todayfocus.view.indicator.ViewPagerIndicator.PageChangeListener;
import com.tordavo.todayfocus.view.slidingMenu.ResideMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class CircleActivity extends BaseActivity implements OnClickListener{

	private ViewPagerIndicator indicator;
	private TextView msgCountTxt,praiseNumTxt;
	private ViewPager pager;
	private CircleTabAdapter indicatorAdapter;
	private List<CircleTap> circleTaps = new LinkedList<CircleTap>();
	/**
	 * Assigned in onResume. refreshData and RefreshHandler dereference it, so a request is only
	 * started after a non-null assignment.
	 */
	private User user;
	/**
	 * Time of the last back press that showed the exit hint. It starts at 0, so the first press
	 * always shows the hint.
	 */
	private long currentTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);
		initView();
		loadLocalCategories();
	}
	
	/**
	 * Categories come from a bundled string resource, not the network. Any parse error is only
	 * printed, which leaves the pager and tabs empty.
	 */
	private void loadLocalCategories(){
		try {
			String columnStr = getString(R.string.circle);
			JSONObject object = new JSONObject(columnStr);
			int status = object.optInt("status");
			String errMsg = object.optString("msg");
			String data = object.optString("data");
			switch (status) {
			// Status 1 means success; any other status shows the msg field as a toast.
			case 1:
				TypeToken<List<CircleTap>> token = new TypeToken<List<CircleTap>>() {};
				List<CircleTap> list = JsonUtil.toBeanList(data, token);
				if (list != null) {
					indicatorAdapter.setData(list);
					List<String> datas = new ArrayList<String>();
					for(CircleTap circleTap : list){
						datas.add(circleTap.getName());
					}
					// Titles are collected in list order, so tab i is labelled with the name of
					// adapter page i.
					indicator.setTabItemTitles(datas);
					indicatorAdapter.notifyDataSetChanged();
				}
				break;
			default:
				Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView(){
		// The cast requires this activity to be hosted with a MainActivity as parent. The menu
		// region is registered with the ResideMenu as ignored, so swipes there go to the tabs
		// instead of the sliding menu.
		MainActivity mainActivity = (MainActivity) getParent();
		ResideMenu resideMenu = mainActivity.getResideMenu();
		resideMenu.addIgnoredView(findViewById(R.id.id_menu));
		msgCountTxt = (TextView) findViewById(R.id.msgCountTxt);
		pager = (ViewPager) findViewById(R.id.pager);
		indicatorAdapter = new CircleTabAdapter(getSupportFragmentManager(), circleTaps);
		pager.setAdapter(indicatorAdapter);
		// Keeps up to five pages on each side of the current one alive, so switching between
		// nearby tabs does not rebuild them.
		pager.setOffscreenPageLimit(5);
		indicator = (ViewPagerIndicator) findViewById(R.id.indicator);
		indicator.setItemTextSize(16, 16);
		indicator.setItemTextColor(0xFF515151, getResources().getColor(R.color.text_pressed));
		indicator.setItemCount(5);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new PageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		findViewById(R.id.menuBtn).setOnClickListener(this);
		findViewById(R.id.publishBtn).setOnClickListener(this);
		findViewById(R.id.searchLayout).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menuBtn:
			startActivity(new Intent(context, Group_More_TimeActivity.class));
			break;
		case R.id.searchLayout:
			startActivity(new Intent(context, SearchActivity.class));
			break;
		case R.id.publishBtn:
			// Login is checked at tap time: a logged-in user goes to MessageActivity, anyone else
			// goes to LoginActivity.
			User user = MyApplication.getInstance().getUser_2();
			if(user != null){
				startActivity(new Intent(context, MessageActivity.class));
			}else{
				startActivity(new Intent(context,LoginActivity.class));
			}
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		long time = System.currentTimeMillis();
		// Example: a press at 10000 ms stores the time and shows the hint. A press at 11500 ms
		// differs by 1500, which is not over 2000, so the process ends through System.exit.
		if(time - currentTime > 2000){
			currentTime = time;
			showToast("再按一次退出今日看点");
		}else{
			System.exit(0);
		}
	}
	
	private void refreshData(){
		HashMap<String, String> requestMap = new HashMap<String, String>();
		// Precondition: user is non-null, which onResume checks before calling. The token is the
		// only request parameter.
		String token = user.getToken();
		requestMap.put("token", token);
		HttpUtil.get(context, "https://www.newsapp.example/api4/user/afterLogin", requestMap, new RefreshHandler());
	}
	
	private class RefreshHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String content)throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case 1:
				// The old token is read before user is replaced. If the response carries an empty
				// token, the old one is kept so later requests stay authenticated.
				String token = user.getToken();
				User newUser = JsonUtil.toBean(data, User.class);
				if(TextUtils.isEmpty(newUser.getToken())){
					newUser.setToken(token);
				}
				user = newUser;
				MyApplication.getInstance().setUser(user);
				int noReadMsg = user.getNoReadxiaoxi();
				// The badge is hidden when the count is 0. Otherwise it shows the number, for
				// example "3".
				msgCountTxt.setVisibility(noReadMsg == 0 ? View.INVISIBLE : View.VISIBLE);
				msgCountTxt.setText(noReadMsg+"");
				break;
			default:
				if(!TextUtils.isEmpty(data)){
					showToast(data);
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			HttpUtil.hasShowErrorToast(error);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The user is re-read on every resume, so the badge reflects messages read on other
		// screens.
		user = MyApplication.getInstance().getUser_2();
		if(user != null){
			refreshData();
		}
	}
}
