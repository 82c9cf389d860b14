/*
 * Signs the user in by posting the trimmed account and the password to ActionURL.LOGIN through
 * HttpUtil, and LoginHandler reads the reply. The reply is JSON with status and data; a status of
 * 1 whose data yields a User with a token counts as success. Any other reply shows data or a
 * fallback message and keeps the page open. The three third-party buttons only show a notice.
 */
package com.tordavo.todayfocus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Signs in with account and password (user/login). On success the user is stored with
 * MyApplication.setUser, the result code is 1 (GroupActivity refreshes on it) and the page closes,
 * so the user is back on the screen that sent them here. A failure shows the message and stays.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private EditText usernameEdt;
	private EditText passwordEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		usernameEdt = (EditText) findViewById(R.id.usernameEdt);
		passwordEdt = (EditText) findViewById(R.id.passwordEdt);
		// All five buttons share this activity as their listener, so onClick dispatches on the
		// view id.
		int[] btnIds = { R.id.loginBtn, R.id.forgetPswBtn, R.id.qqLoginBtn, R.id.sinaLoginBtn, R.id.weixinLoginBtn };
		for (int btnId : btnIds) {
			findViewById(btnId).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			login();
			break;
		case R.id.forgetPswBtn:
			startActivity(new Intent(context, FindPasswordActivity.class));
			break;
		case R.id.qqLoginBtn:
		case R.id.sinaLoginBtn:
		case R.id.weixinLoginBtn:
			// No third-party account service is available in this build.
			showToast("暂不支持第三方账号登录，请使用账号密码登录");
			break;
		default:
			break;
		}
	}

	private void login() {
		// The account is trimmed but the password is not, so spaces in a password are sent as
		// typed.
		String username = usernameEdt.getText().toString().trim();
		String password = passwordEdt.getText().toString();
		// The empty checks return before any request is made, and an account of only spaces trims
		// to empty and is rejected here.
		if (TextUtils.isEmpty(username)) {
			showToast("请输入账号");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showToast("请输入密码");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		HttpUtil.post(context, ActionURL.LOGIN, params, new LoginHandler(), "正在登录");
	}

	private class LoginHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			// data is parsed as a User only when status is 1; for any other status the same data
			// string is treated as a message.
			User user = status == 1 ? JsonUtil.toBean(data, User.class) : null;
			if (user != null && !TextUtils.isEmpty(user.getToken())) {
				MyApplication.getInstance().setUser(user);
				showToast("登录成功");
				setResult(1);
				finish();
			} else {
				// The server's data is shown only for a non-1 status that carries text. A status-1
				// reply without a usable token falls back to the generic text.
				showToast(status != 1 && !TextUtils.isEmpty(data) ? data : "登录失败");
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "登录失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
