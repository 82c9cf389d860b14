/*
 * Loads one other user's profile and lets the viewer follow or unfollow that user. onCreate reads
 * the id and calls loadData, which posts uid, plus token when signed in, and hands the reply to
 * InfoHandler. InfoHandler fills the views and seeds the followed flag through showFollowed. The
 * follow button posts token and yid, and FollowHandler flips that flag when the server reports
 * success. The followed field is shared by onClick and both handlers, and picks the button label,
 * the progress text and the failure text.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Another user's page (user/othercenter): avatar, nickname, sex and sign, description, and a
 * follow button (user/relations toggles; signed-out users go to the login page first).
 * Extra: "userId".
 */
public class OtherUserInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Sent as uid when loading the profile and as yid when following.
	 */
	private String userId;
	/**
	 * Stays false until InfoHandler reads guanzhu, so a follow tap before the profile loads is
	 * sent as a follow.
	 */
	private boolean followed;
	private View userInfoLayout;
	private View loadingLayout;
	private View loadFailLayout;
	private Button followBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other_user_info);
		userId = getIntent().getStringExtra("userId");
		userInfoLayout = findViewById(R.id.userInfoLayout);
		loadingLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		// Tapping the fail view retries the whole load.
		loadFailLayout.setOnClickListener(this);
		followBtn = (Button) findViewById(R.id.followBtn);
		followBtn.setOnClickListener(this);
		loadData();
	}

	/**
	 * Shows the spinner and hides the fail view before sending, so a retry replaces the fail view
	 * with the spinner; the token goes only when a user is signed in.
	 */
	private void loadData() {
		loadingLayout.setVisibility(View.VISIBLE);
		loadFailLayout.setVisibility(View.GONE);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", userId);
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			params.put("token", user.getToken());
		}
		HttpUtil.post(context, ActionURL.USRE_INFO_OTHER, params, new InfoHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
			loadData();
			break;
		case R.id.followBtn:
			User user = MyApplication.getInstance().getUser_2();
			// A signed-out tap only opens the login page; nothing is sent and followed is
			// unchanged.
			if (user == null) {
				startActivity(new Intent(context, LoginActivity.class));
				break;
			}
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("token", user.getToken());
			params.put("yid", userId);
			// The progress text is picked from followed before the request: the unfollow text when
			// the user is currently followed.
			HttpUtil.post(context, ActionURL.FOLLOW, params, new FollowHandler(), followed ? "正在取消关注" : "正在关注");
			break;
		default:
			break;
		}
	}

	/**
	 * Writes both the field and the label, so they cannot drift apart.
	 */
	private void showFollowed(boolean followed) {
		this.followed = followed;
		followBtn.setText(followed ? R.string.main_unfollow : R.string.main_follow);
	}

	private class InfoHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			loadingLayout.setVisibility(View.GONE);
			JSONObject object = new JSONObject(content);
			// Any status other than 1 is a failure: the server's "data" text is toasted when
			// non-empty and the fail view is offered for a retry.
			if (object.optInt("status") != 1) {
				String msg = object.optString("data");
				if (!TextUtils.isEmpty(msg)) {
					showToast(msg);
				}
				loadFailLayout.setVisibility(View.VISIBLE);
				return;
			}
			JSONObject data = object.getJSONObject("data");
			ImageView avatar = (ImageView) findViewById(R.id.avatar);
			// A 40dp corner radius in px, for example 120 px at density 3.0.
			int round = (int) (40 * getResources().getDisplayMetrics().density);
			ImageLoader.getInstance().displayImage(data.optString("files"), avatar, CommonUtil.getRoundedImageBuilder(round).build());
			((TextView) findViewById(R.id.nickNameTxt)).setText(data.optString("nickname"));
			// Sex, then xingzuo after two spaces; sex "A" and xingzuo "B" give "A  B", while an
			// empty sex gives just "B" with no leading spaces.
			StringBuilder info = new StringBuilder(data.optString("sex"));
			String xingzuo = data.optString("xingzuo");
			if (!TextUtils.isEmpty(xingzuo)) {
				info.append(info.length() == 0 ? "" : "  ").append(xingzuo);
			}
			((TextView) findViewById(R.id.infoTxt)).setText(info);
			((TextView) findViewById(R.id.descriptionTxt)).setText(data.optString("description"));
			// Only guanzhu 1 counts as followed; any other value or a missing key reads as 0
			// through optInt.
			showFollowed(data.optInt("guanzhu") == 1);
			userInfoLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onFailure(Throwable error) {
			loadingLayout.setVisibility(View.GONE);
			HttpUtil.hasShowErrorToast(error);
			loadFailLayout.setVisibility(View.VISIBLE);
		}
	}

	private class FollowHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			if (object.optInt("status") == 1) {
				// The request carries no wanted state, only token and yid, so on status 1 the
				// local flag is flipped from whatever it held.
				showFollowed(!followed);
			} else {
				String msg = object.optString("data");
				// The server's message is preferred; otherwise the fallback text is chosen from
				// followed, which has not been flipped.
				showToast(!TextUtils.isEmpty(msg) ? msg : (followed ? "取消关注失败" : "关注失败"));
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The fallback toast appears only when hasShowErrorToast returns false.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, followed ? "取消关注失败" : "关注失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
