/*
 * Provides a dialog in which the user gives some of their points to an article or post. onCreate
 * inflates the layout, sizes the window and wires the three buttons, then reads the token and
 * balance from the application's user. Confirm runs checkInput, which accepts only a value no
 * larger than that balance, and then posts token, type, id and score. On status 1,
 * GiveScoreHandler subtracts the score from the stored balance and closes the dialog.
 */
package com.tordavo.todayfocus.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.my.MyGradeActivity;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class GiveScoreDialog extends AlertDialog implements android.view.View.OnClickListener{

	private Context context;
	
	/**
	 * Passed in through the constructor and sent unchanged as the request's "type" field.
	 */
	public final static int TYPE_ARTICLE = 1;

	public final static int TYPE_POST = 2;

	private int type;
	
	private String id;
	
	private View layout;
	
	private EditText scoreEdt;
	
	private TextView validTxt;
	
	private String token;
	
	/**
	 * Set by the latest checkInput; the same value is sent in the request and later subtracted on
	 * success.
	 */
	private int score;
	
	private int validScore;
	

	/**
	 * Only stores the arguments; the views do not exist until onCreate runs.
	 */
	public GiveScoreDialog(Context context,int type,String id) {
		super(context);
		this.context = context;
		this.type = type;
		this.id = id;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = LayoutInflater.from(context).inflate(R.layout.dialog_give_score, null);
		setContentView(layout);
		initView();
		initData();
	}
	
	private void initView(){
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		final DisplayMetrics display = context.getResources().getDisplayMetrics();
		// Dialog width is three quarters of the screen: 1080 px gives 810 px.
		params.width = (int) (3.0 * display.widthPixels / 4.0);
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
		layout.findViewById(R.id.scoreCancelBtn).setOnClickListener(this);
		layout.findViewById(R.id.scoreHelpBtn).setOnClickListener(this);
		layout.findViewById(R.id.scoreComfirmBtn).setOnClickListener(this);
		// An AlertDialog blocks the soft keyboard by default, so this flag is cleared to let the
		// score field get input.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		scoreEdt = (EditText) layout.findViewById(R.id.scoreEdt);
		validTxt = (TextView) layout.findViewById(R.id.validTxt);
	}
	
	private void initData(){
		MyApplication instance = MyApplication.getInstance();
		// Requires a user to be set; the token and balance are read once here and are not
		// refreshed while the dialog is open.
		User user = instance.getUser_2();
		token = user.getToken();
		validScore = user.getJifen();
		validTxt.setText("可用积分：" + validScore);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scoreCancelBtn:
			dismiss();
			break;
		case R.id.scoreHelpBtn:
			// Opens the help screen without closing the dialog.
			context.startActivity(new Intent(context,MyGradeActivity.class));
			break;
		case R.id.scoreComfirmBtn:
			giveScore();
			break;
		default:
			break;
		}
	}
	
	private void giveScore(){
		if(checkInput()){
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("token", token);
			requestMap.put("type", type);
			requestMap.put("aid", id);
			requestMap.put("score", score);
			HttpUtil.post(context, "https://www.newsapp.example/api4/user/dashang", requestMap, new GiveScoreHandler());
		}
	}
	
	private boolean checkInput(){
		boolean valid = false;
		String scoreStr = scoreEdt.getText().toString().trim();
		if(TextUtils.isEmpty(scoreStr)){
			Toast.makeText(context, "请输入赠送的积分", Toast.LENGTH_SHORT).show();
		}else{
			try {
				score = Integer.valueOf(scoreStr);
			} catch (NumberFormatException e) { // too many digits for any balance
				score = Integer.MAX_VALUE;
			}
			// Example: with a balance of 120, entering 150 is rejected; entering 80 is sent, and
			// on success the balance becomes 40.
			if(score > validScore){
				Toast.makeText(context, "赠送的积分不能多于用户积分", Toast.LENGTH_SHORT).show();
			}else{
				valid = true;
			}
		}
		return valid;
	}
	
	private class GiveScoreHandler extends HttpResponseHandler{

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			// A missing status reads as 0, so it is handled as a failure.
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case 1:
				// Saves the new balance back to the application user, so dialogs opened later
				// start from it.
				validScore = validScore - score;
				User user = MyApplication.getInstance().getUser_2();
				user.setJifen(validScore);
				MyApplication.getInstance().setUser(user);
				Toast.makeText(context, "打赏成功", Toast.LENGTH_LONG).show();
				dismiss();
				break;
			default:
				// A failure status shows a toast only when the response has a non-empty data
				// field.
				if(!TextUtils.isEmpty(data)){
					Toast.makeText(context, "打赏失败", Toast.LENGTH_LONG).show();
				}
				break;
			}
		}
		
		@Override
		public void onFailure(Throwable error) {
			// Shows its own toast only when HttpUtil has not already shown one for this error.
			if(!HttpUtil.hasShowErrorToast(error)){
				Toast.makeText(context, "打赏失败", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
}
