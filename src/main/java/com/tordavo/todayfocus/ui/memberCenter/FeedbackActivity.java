/*
 * Collects the feedback text and an optional contact, checks them in submit, and posts them to
 * ActionURL.FEEDBACK_ADD together with the user's token when one exists. FeedbackHandler closes
 * the page on status 1 and otherwise toasts the server's data text.
 */
package com.tordavo.todayfocus.ui.memberCenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 意见反馈: sends the message (and an optional contact) to question/recommend, then closes.
 * An empty message is refused before anything is sent.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private EditText contentEdt;
	private EditText contactEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		contentEdt = (EditText) findViewById(R.id.contentEdt);
		contactEdt = (EditText) findViewById(R.id.contactEdt);
		findViewById(R.id.about_us_feedback_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.about_us_feedback_submit) {
			submit();
		}
	}

	private void submit() {
		// Trimming makes input of only spaces count as empty.
		String contents = contentEdt.getText().toString().trim();
		if (TextUtils.isEmpty(contents)) {
			showToast("请输入反馈内容");
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("contents", contents);
		// The contact is always sent, as "" when left blank.
		params.put("contact", contactEdt.getText().toString().trim());
		// Settings opens this page only for a signed-in user.
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			params.put("token", user.getToken());
		}
		// The trailing argument passes the text 正在提交 ("submitting") to HttpUtil along with the
		// request.
		HttpUtil.post(context, ActionURL.FEEDBACK_ADD, params, new FeedbackHandler(), "正在提交");
	}

	private class FeedbackHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			String data = json.optString("data");
			// A missing status reads as 0, so only status 1 closes the page; any other status
			// leaves the typed text in place for another try.
			if (status == 1) {
				showToast("提交成功，感谢您的反馈");
				finish();
			} else if (!TextUtils.isEmpty(data)) {
				showToast(data);
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic 提交失败 toast shows only when hasShowErrorToast returns false.
			if (!HttpUtil.hasShowErrorToast(error)) {
				showToast("提交失败");
			}
		}
	}
}
