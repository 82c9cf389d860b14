/*
 * Password reset screen: the user enters an email, which is checked locally and then posted to the
 * find-password endpoint, and the JSON reply decides which toast appears. checkInput stores the
 * trimmed address in a field that findPsw then sends, so it must run first.
 */
package com.tordavo.todayfocus.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity {

	private EditText emailEdt;
	private String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_password);
		initView();
	}
	public void initView() {
		emailEdt = (EditText) findViewById(R.id.emailEdt);
	}
	/**
	 * Click handler bound from the layout; nothing is sent when checkInput returns false.
	 */
	public void findPsw(View v) {
		if (checkInput()) {
			HashMap<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("email", email);
			HttpUtil.post(context, ActionURL.FIND_PASSWORD, requestMap,
					new FindPasswordHandler(), "发送中");
		}
	}

	private boolean checkInput() {
		boolean flag = false;
		email = emailEdt.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			Toast.makeText(context, "请输入邮箱", Toast.LENGTH_LONG).show();
		} else {
			String check = "^[a-z0-9A-Z_+]+([-.][a-z0-9A-Z_+]+)*@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
			Pattern regex = Pattern.compile(check);
			Matcher matcher = regex.matcher(email);
			boolean isMatched = matcher.matches();
			if (!isMatched) {
				showToast("您输入的邮箱格式不正确");
				return flag;
			}
			flag = true;
		}
		
		return flag;
	}
private class FindPasswordHandler extends HttpResponseHandler {

	@Override
	public void onSuccess(String content) throws Exception {
		JSONObject object = new JSONObject(content);
		// Status 1 means the mail went out; any other status shows the server's data text, or
		// nothing when that text is empty.
		int status = object.optInt("status");
		String data = object.optString("data");
		switch (status) {
			case 1:
				Toast.makeText(context, "邮件发送成功！", Toast.LENGTH_LONG).show();
				break;
			default:
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				break;
		}
	}

	@Override
	public void onFailure(Throwable error) {
		// Skips this toast when HttpUtil has already reported the error.
		if(!HttpUtil.hasShowErrorToast(error)) {
			Toast.makeText(context, "邮件发送失败", Toast.LENGTH_LONG).show();
		}
	}

}
}
