/*
 * Shows the signed-in user's grade: avatar, nickname, grade name, a points progress bar,
 * expandable intro entries and an HTML table in a WebView. onCreate sets the layout, finds and
 * styles the views, takes the user from the application, builds rounded avatar options and calls
 * loadMyGrade. GradeHandler parses a MyGrade on status 1 and passes it to updateUI; on any other
 * status it toasts the non-empty data text.
 */
package com.tordavo.todayfocus.ui.my;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.MyGrade;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@Deprecated
public class MyGradeActivity extends BaseActivity implements View.OnClickListener {

	private User user;
	
	private ImageView avatar;
	private TextView nickNameTxt;
	private TextView gradeTxt;
	CustomProgressBar progressBar;
	private DisplayImageOptions roundOptions;
	private LinearLayout introduceLayout;
	

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_grade);
		
		// Views are found before the request, because updateUI writes to them.
		initView();
		
		// The user must be non-null, since loadMyGrade calls getToken on it.
		user = MyApplication.getInstance().getUser_2();
		
		// The avatar corner radius is 90dp in pixels: at density 2 that is 180.
		int cornerRadius = (int) (getResources().getDisplayMetrics().density*90);
		roundOptions = CommonUtil.getRoundedImageBuilder(cornerRadius).build();
		
		loadMyGrade();
	}
	
	public void initView(){
		
		avatar = (ImageView) findViewById(R.id.avatar);
		nickNameTxt = (TextView) findViewById(R.id.nickNameTxt);
		gradeTxt = (TextView) findViewById(R.id.gradeTxt);
		
		float density = getResources().getDisplayMetrics().density;
		progressBar = (CustomProgressBar) findViewById(R.id.progressBar1);
		progressBar.setBackgroundColor(0xffe5e5e5);
		progressBar.setProgressColor(0xffcd3e42);
		progressBar.setTextColor(0xff000000);
		// Corner and text size are dp values turned into pixels and truncated: at density 1.5,
		// 12dp gives 18px.
		progressBar.setCorner((int)(2*density));
		progressBar.setTextSize((int)(12*density));
		
		introduceLayout = (LinearLayout) findViewById(R.id.introduceLayout);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private class GradeHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {

			JSONObject jsonObject = new JSONObject(content);
			
			int status = jsonObject.optInt("status");//状态代码
			// optString returns an empty string when data is absent; on failure statuses data
			// carries the text to show.
			String data = jsonObject.optString("data");//返回数据
			
			switch (status) {
			case 1: // 获取用户等级成功
				MyGrade myGrade = JsonUtil.toBean(data, new TypeToken<MyGrade>(){});
				updateUI(myGrade);
				
				break;
			default:
				// Nothing is shown when the failure text is empty.
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				break;
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			// The fallback toast appears only when HttpUtil.hasShowErrorToast reports false for
			// this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "获取失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	private void loadMyGrade() {
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("token", user.getToken());
		
		HttpUtil.post(context, "https://www.newsapp.example/api4/user/myDengji", 
				requestMap, new GradeHandler(), "获取用户等级");
	}

	/**
	 * 更新UI数据
	 * @param myGrade
	 */
	@SuppressWarnings("deprecation")
	private void updateUI(MyGrade myGrade) {
		ImageLoader.getInstance().displayImage(myGrade.getFiles(), avatar, roundOptions);
		nickNameTxt.setText(myGrade.getNickname());
		gradeTxt.setText(myGrade.getDengji());
		
		int current = myGrade.getJifen();
		int max = myGrade.getMaxjifen();
		// Integer percent, truncated: 45 points of 200 gives 4500 / 200 = 22.
		int progress = current*100/max;
		progressBar.setProgress(progress);
		// The label shows the raw points, for example "45/200".
		progressBar.setText(current+"/"+max);
		
		// 等级简介
		List<MyGrade.Article> article = myGrade.getArticle();
		// Each article adds one entry to introduceLayout; entries are appended, not replacing
		// earlier ones.
		for (MyGrade.Article item : article) {
			addIntroduceItem(item);
		}
		
		// 等级表格
		WebView webView = (WebView) findViewById(R.id.webView1);
		// The table fragment is wrapped in html tags, and the charset is given in the MIME type
		// since the encoding argument is null.
		String data = "<html>"+myGrade.getTable()+"</html>";
		webView.loadData(data, "text/html; charset=UTF-8", null);
	}

	/**
	 * 等级介绍
	 * @param article
	 */
	private void addIntroduceItem(MyGrade.Article article) {
		
		View itemView = LayoutInflater.from(context).inflate(R.layout.item_grade_introduce, null);
		CheckBox titleCheckBox = (CheckBox) itemView.findViewById(R.id.titleCheckBox);
		final TextView contentTxt = (TextView) itemView.findViewById(R.id.contentTxt);
		
		titleCheckBox.setText(article.getTitle());
		@SuppressWarnings("deprecation")
		Spanned content = Html.fromHtml(article.getContents());
		contentTxt.setText(content);
		
		// The body starts hidden and follows the checkbox state, so each title works as an expand
		// toggle.
		contentTxt.setVisibility(View.GONE);
		titleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				contentTxt.setVisibility(isChecked?View.VISIBLE:View.GONE);
			}
		});
		
		introduceLayout.addView(itemView);
	}

}
