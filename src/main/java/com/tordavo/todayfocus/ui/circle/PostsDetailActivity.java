/*
 * Loads one post by the id from the "post_id" extra and shows it. onCreate wires the views and
 * calls loadData, which posts the id, plus the user's token when signed in, to
 * ActionURL.POST_DETAIL with a DetailHandler. On a reply with status 1 and a data object, showPost
 * fills the author row and wraps the content in an HTML page for the WebView. Any other reply
 * shows the empty placeholder, and a network failure shows the failure placeholder; tapping either
 * placeholder calls loadData again.
 */
package com.tordavo.todayfocus.ui.circle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.ActionURL;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * One post of the circle (extra "post_id"): author, time, title and its content, whose inline
 * {@code <img src="..."/>} tags show as pictures.
 */
public class PostsDetailActivity extends BaseActivity implements View.OnClickListener {

	public static final String POST_ID = "post_id";

	private String postId;
	private View loadingLayout, loadFailLayout, loadNullLayout, contentLayout;
	private ImageView image;
	private TextView nicknameTxt, timeTxt, titleTxt;
	private WebView webView;
	/**
	 * Avatar loading options, rounded at the avatar_width dimension; built once in onCreate and
	 * reused by showPost.
	 */
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postsdetail);
		postId = getIntent().getStringExtra(POST_ID);
		int avatarWidth = (int) getResources().getDimension(R.dimen.avatar_width);
		options = CommonUtil.getRoundedImageBuilder(avatarWidth).build();

		loadingLayout = findViewById(R.id.view_loading);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadFailLayout.setOnClickListener(this);
		loadNullLayout.setOnClickListener(this);
		contentLayout = findViewById(R.id.postsdetail_content);
		image = (ImageView) findViewById(R.id.postsdetail_image);
		nicknameTxt = (TextView) findViewById(R.id.postsdetail_nickname);
		timeTxt = (TextView) findViewById(R.id.postsdetail_time);
		titleTxt = (TextView) findViewById(R.id.postsdetail_title);
		webView = (WebView) findViewById(R.id.postsdetail_webView1);
		loadData();
	}

	private void loadData() {
		// Each attempt, including a retry from a placeholder, starts with only the spinner
		// showing; the handler hides it again on either outcome.
		loadingLayout.setVisibility(View.VISIBLE);
		loadFailLayout.setVisibility(View.GONE);
		loadNullLayout.setVisibility(View.GONE);
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("post_id", postId);
		User user = MyApplication.getInstance().getUser_2();
		// Without a signed-in user the request carries the post id alone.
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		HttpUtil.post(context, ActionURL.POST_DETAIL, requestMap, new DetailHandler());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_fail:
		case R.id.view_load_null:
			loadData();
			break;
		default:
			break;
		}
	}

	private void showPost(JSONObject post) {
		ImageLoader.getInstance().displayImage(post.optString("pic"), image, options);
		nicknameTxt.setText(post.optString("author_name"));
		timeTxt.setText(post.optString("time"));
		titleTxt.setText(post.optString("name"));
		String content = post.optString("content");
		// Posts with empty content fall back to their description; optString reads a missing key
		// as "", so when both are missing the body is empty.
		if (TextUtils.isEmpty(content)) {
			content = post.optString("description");
		}
		// Newlines become <br/> because HTML would fold them into spaces, so "a\nb" shows as two
		// lines; the viewport tag and img max-width keep inline pictures within the screen width.
		String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>img{max-width:100%;}</style></head><body>"
				+ content.replace("\n", "<br/>") + "</body></html>";
		webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
		// The content area is made visible only here, so it appears only after a successful load.
		contentLayout.setVisibility(View.VISIBLE);
	}

	private class DetailHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			loadingLayout.setVisibility(View.GONE);
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			JSONObject post = object.optJSONObject("data");
			// A missing status reads as 0, so anything other than status 1 with an object under
			// data goes to the empty placeholder; data, read as text, is then toasted when
			// non-empty.
			if (status == 1 && post != null) {
				showPost(post);
			} else {
				loadNullLayout.setVisibility(View.VISIBLE);
				String data = object.optString("data");
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
			}
		}

		@Override
		public void onFailure(Throwable error) {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			HttpUtil.hasShowErrorToast(error);
		}
	}
}
