/*
 * A side-menu panel that inflates left_menu into itself and makes three kinds of control live. A
 * search box shows a placeholder label until it is tapped or focused, then swaps in an edit field
 * whose search action opens SearchResultActivity with a "keyword" extra. Ten fixed category
 * buttons each open their own activity. A hot-keyword request, sent from the constructor, fills
 * the FlowLayout with one generated button per keyword, and each of those buttons runs the same
 * keyword search. The constructor's order matters: density must be read before buttons are sized,
 * and the views must exist before the response adds to flowLayout.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.main.SearchResultActivity;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class LeftMenuLayout extends LinearLayout implements View.OnClickListener{
	
	private Context context;
	private FlowLayout flowLayout;
	private View searchTxt;
	private EditText searchEdt;
	
	/**
	 * Screen density, used to turn dp sizes into pixels for the generated keyword buttons.
	 */
	private float density;

	public LeftMenuLayout(Context context) {
		super(context);
		this.context = context;
		density = getResources().getDisplayMetrics().density;
		initView(context);
		getHotKeyWord();
	}
	
	private void initView(Context context){
		LayoutInflater.from(context).inflate(R.layout.left_menu, this);
		flowLayout = (FlowLayout) findViewById(R.id.flowLayout1);
		//搜索框
		findViewById(R.id.searchLayout).setOnClickListener(this);
		searchTxt = findViewById(R.id.searchTxt);
		searchEdt = (EditText) findViewById(R.id.searchEdt);
		// Focus decides which search control shows: with focus, the edit field appears and the
		// label hides; without it, the reverse.
		searchEdt.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				searchTxt.setVisibility(hasFocus? GONE:VISIBLE);
				searchEdt.setVisibility(hasFocus? VISIBLE:GONE);
			}
		});
		searchEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled. A blank or whitespace-only entry
				// shows a toast and does not navigate.
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					String keyword = searchEdt.getText().toString().trim();
					if(!TextUtils.isEmpty(keyword)){
						Intent intent = new Intent(context, SearchResultActivity.class);
						intent.putExtra("keyword", keyword);
						context.startActivity(intent);
					}else{
						Toast.makeText(context, "请输入关键字", Toast.LENGTH_SHORT).show();
					}
				}
				// Returning false leaves the action unconsumed, so the keyboard's default handling
				// still runs.
				return false;
			}
		});
		
		int[] btnIds = {
				R.id.videoBtn, R.id.articleBtn, R.id.chartBtn,
				R.id.customerBtn, R.id.picBtn, R.id.hotBtn,
				R.id.methodBtn, R.id.rankListBtn, R.id.mediuBtn,
				R.id.translateBtn
		};
		for(int btnId : btnIds){
			findViewById(btnId).setOnClickListener(this);
		}
	}
	
	private Button generateItemButton(String keyword){
		Button btn = new Button(context);
		btn.setTextSize(12);
		btn.setTextColor(Color.WHITE);
		ViewGroup.MarginLayoutParams params = new MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are 7dp, cast down to whole pixels. At density 2.0 that is 14px on each side.
		params.leftMargin = (int) (7 * density);
		params.rightMargin = (int) (7 * density);
		params.topMargin = (int) (7 * density);
		params.bottomMargin = (int) (7 * density);
		btn.setLayoutParams(params);
		btn.setText(keyword);
		btn.setGravity(Gravity.CENTER);
		// Padding is 9dp horizontal and 3dp vertical, truncated to whole pixels. At density 1.5,
		// 13.5 becomes 13 and 4.5 becomes 4.
		int pH = (int) (9*density);
		int pV = (int) (3*density);
		btn.setPadding(pH,pV,pH,pV);
		btn.setBackgroundResource(R.drawable.left_menu_hot_btn_sel);
		btn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// The keyword is read back from the button's own text, so the label and the search
				// term always match.
				String keyword = ((Button)v).getText().toString();
				Intent intent = new Intent(context, SearchResultActivity.class);
				intent.putExtra("keyword", keyword);
				context.startActivity(intent);
			}
		});
		return btn;
	}
	
	/**
	 * Shared handler for the search area and the ten category buttons. Any other id falls through
	 * to default and does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchLayout://搜索
			// A tap shows the edit field directly, the same state that gaining focus produces.
			searchEdt.setVisibility(VISIBLE);
			searchTxt.setVisibility(GONE);
			break;
		case R.id.videoBtn://视频
			startActivity(VideoActivity.class);
			break;
		case R.id.articleBtn://原创长文
			startActivity(LongArticleActivity.class);
			break;
		case R.id.chartBtn://看人
			startActivity(ChartActivity.class);
			break;
		case R.id.customerBtn://Today 推荐
			startActivity(RecommendedActivity.class);
			break;
		case R.id.picBtn://图解今日
			startActivity(PicActivity.class);
			break;
		case R.id.hotBtn://今日热点
			startActivity(HotActivity.class);
			break;
		case R.id.methodBtn://方法
			startActivity(MethodActivity.class);
			break;
		case R.id.rankListBtn://今日榜单
			startActivity(RankingActivity.class);
			break;
		case R.id.mediuBtn://真人Talk
			startActivity(FriendsActivity.class);
			break;
		case R.id.translateBtn://今日译者
			startActivity(TranslatorActivity.class);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Launches an activity from the view's context, which this panel only holds and does not own.
	 */
	private void startActivity(Class<?> className) {
		Intent intent = new Intent(context, className);
		context.startActivity(intent);
	}
	
	
	/**
	 * 获取热词
	 */
	public void getHotKeyWord() {
		// The request sends an empty parameter map.
		HashMap<String, String> params = new HashMap<String, String>();
		HttpUtil.post(context, "http://api.example/api4/category/keywords", params, new HotKeyWordHandler());
	}
	/**
	 * Runs after the keyword request completes. Status 1 carries a JSON array of strings in
	 * "data", while any other status carries a message in "data".
	 */
	private class HotKeyWordHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			String data = json.optString("data");
			switch (status) {
			case 1:
				// 数据正常
				String[] strs = JsonUtil.toBean(data, String[].class);
				ArrayList<String> list = new ArrayList<String>();
				for (String str : strs) {
					list.add(str);
				}
				for (String item : list) {
					Button btn = generateItemButton(item);
					flowLayout.addView(btn);
				}
				break;

			default:
				// Showing the message casts context to BaseActivity, so the panel must be created
				// with a BaseActivity for this branch.
				if (!TextUtils.isEmpty(data)) {
					((BaseActivity) context).showToast(data);
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic toast appears only if HttpUtil has not already shown one for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "提交失败", Toast.LENGTH_LONG).show();
			}
		}
	}

}
