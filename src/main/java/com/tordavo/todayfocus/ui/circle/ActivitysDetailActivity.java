/*
 * Shows one activity's detail screen, loaded from the id in the launching intent. onCreate reads
 * preferences and posts a detail request; DetailHandler stores the result in detail and fills the
 * header, the participant avatars, an HTML page in the WebView and the first page of comments. A
 * delayed MSG_SHOW then hides the loading overlays. Scrolling to the end calls loadMore, which
 * fetches later comment pages; the footer state gates those requests and mPage holds the next page
 * number. MyChromeClient swaps the content for a full-screen video view, and back leaves that view
 * before the screen is closed.
 */
package com.tordavo.todayfocus.ui.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.ActivitysDetail;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.Join_List;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.SplashActivity;
import com.tordavo.todayfocus.ui.newsDetail.CommentSubDialog;
import com.tordavo.todayfocus.ui.newsDetail.ImageShowActivity;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailCommentAdapter;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomListView;
import com.tordavo.todayfocus.view.CustomScrollView;
import com.tordavo.todayfocus.view.ShareDialog;
import com.tordavo.todayfocus.view.listView.XListViewFooter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ActivitysDetailActivity extends BaseActivity implements
		View.OnClickListener, CustomScrollView.OnLoadMoreListener {

	private WebView webView;

	private ImageView praiseBtn_img, image;
	/**
	 * Stays null until a detail response with status 1 arrives, so the share case checks it before
	 * use.
	 */
	private ActivitysDetail detail; // 活动详细信息

	public static final String ACTIVITY_ID = "activity_id";
	/**
	 * Assigned only when the intent extra is non-empty.
	 */
	public String activity_id;

	private MyChromeClient chromeClient;

	private ViewGroup containerLayout, baseLayout;

	/**
	 * The default of 13 is replaced in initData with 20 or 16 before the page HTML is built; it
	 * stays 13 only when the screen finishes early.
	 */
	private int fontSize = 13;

	/**
	 * Message codes for handler: MSG_SHOW hides the overlays, MSG_DESTROY runs the teardown steps
	 * after back.
	 */
	public static final int MSG_SHOW = 3242;
	public static final int MSG_DESTROY = 5431;

	/**
	 * videoViewShow is true while a full-screen custom view replaces containerLayout; flowState
	 * comes from the "flow_state" preference and decides whether the page script sees the real
	 * noWifi value.
	 */
	private boolean videoViewShow, flowState;

	/**
	 * A non-null myView marks full-screen mode; myCallBack is kept so the WebView can be told when
	 * that view is hidden.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitys_detail);

		// Sampled once here and not refreshed while the screen stays open.
		noWifi = isWifiDisconnected();
		options = CommonUtil.getImageBuilder().build();
		commentSubDialog = new CommentSubDialog(this);
		commentSubDialog
				.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
					@Override
					public void success(Comment comment) {
						// A newly submitted comment goes to the top of the list without reloading
						// the page.
						adapter.insert(comment, 0);
					}
				});

		// initData must run before initView, because initView attaches the adapter that initData
		// creates.
		initData();
		initView();
		initWebView(savedInstanceState);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// This local shadows the field; the adapter below is built from this local, which may be
		// empty.
		String activity_id = getIntent().getStringExtra(ACTIVITY_ID);
		if (!TextUtils.isEmpty(activity_id)) {
			this.activity_id = activity_id;
		} else {
			// finish() does not return from this method, so the adapter is still created and
			// initView can attach it; the isFinishing check below skips the preferences and the
			// request.
			finish();
		}
		adapter = new NewsDetailCommentAdapter(context, activity_id, CommentSubDialog.TYPE_ACTIVITYS);
		if (isFinishing()) { // no event to show
			return;
		}
		PreferencesConfig preferencesConfig = new PreferencesConfig(context);

		boolean fontBig = preferencesConfig.getBool("font_big");
		// The "font_big" preference selects a 20px body font, otherwise 16px; the value is
		// inserted into the page CSS by loadWebData.
		fontSize = fontBig ? 20 : 16;
		flowState = preferencesConfig.getBool("flow_state");

		loadData();
	}

	/**
	 * loadingLayout shows until MSG_SHOW or a failure; loadFailLayout becomes a tap-to-retry
	 * target after a failed detail load.
	 */
	private View loadFailLayout, loadNullLayout, loadingLayout;

	private CustomScrollView scrollView;
	private NewsDetailCommentAdapter adapter;
	private CustomListView commentListView;

	private TextView commentNumTxt, praiseNumTxt;
	private TextView activitysdetail_title, activitysdetail_joinTxt,
			activitysdetail_countjoin;
	private LinearLayout activitysdetail_joinPeople;

	private CommentSubDialog commentSubDialog;

	private XListViewFooter footer;

	/**
	 * Replaced in onCreate by the actual Wi-Fi check.
	 */
	private boolean noWifi = true;

	private DisplayImageOptions options;

	private void initView() {
		baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
		containerLayout = (ViewGroup) findViewById(R.id.containerLayout);
		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadingLayout = findViewById(R.id.view_loading);
		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		scrollView.setOnLoadMoreListener(this);
		image = (ImageView) findViewById(R.id.image);
		ViewGroup.LayoutParams params = image.getLayoutParams();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The header image height is the screen width divided by 1.7; for example, a screen 1080px
		// wide gives (int) 635.29 = 635px.
		params.height = (int) (dm.widthPixels / 1.7);
		image.requestLayout();
		activitysdetail_title = (TextView) findViewById(R.id.activitysdetail_title);
		activitysdetail_joinTxt = (TextView) findViewById(R.id.activitysdetail_joinTxt);
		activitysdetail_joinTxt.setOnClickListener(this);
		activitysdetail_countjoin = (TextView) findViewById(R.id.activitysdetail_countjoin);
		activitysdetail_joinPeople = (LinearLayout) findViewById(R.id.activitysdetail_joinPeople);
		commentListView = (CustomListView) findViewById(R.id.commentListView);
		commentListView.setAdapter(adapter);
		View praiseBtn = findViewById(R.id.praiseBtn);
		praiseBtn.setTag(-1);
		praiseBtn.setOnClickListener(this);
		findViewById(R.id.commentBtn).setOnClickListener(this);
		// The comment button and the comment count are hidden, so new comments are entered through
		// R.id.comment instead.
		findViewById(R.id.commentBtn).setVisibility(View.GONE);
		findViewById(R.id.shareBtn).setOnClickListener(this);
		findViewById(R.id.comment).setOnClickListener(this);
		praiseBtn_img = ((ImageView) findViewById(R.id.praiseBtn_img));
		commentNumTxt = (TextView) findViewById(R.id.commentNumTxt);
		commentNumTxt.setVisibility(View.GONE);
		praiseNumTxt = (TextView) findViewById(R.id.praiseNumTxt);
		footer = (XListViewFooter) findViewById(R.id.footer);
		footer.setState(XListViewFooter.STATE_NORMAL);
	}

	/**
	 * Handles the detail response: status 1 carries the activity as JSON in "data", and any other
	 * status counts as a failure.
	 */
	private class DetailHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case 1:
				// The detail response already contains the first comment page, so the next
				// loadMore asks for page 2.
				mPage = 2;
				detail = JsonUtil.toBean(data, new TypeToken<ActivitysDetail>() {
				});
				updateUI();
				// The overlays are hidden after a 500ms delay instead of right away, which leaves
				// the page time to start drawing.
				handler.sendEmptyMessageDelayed(MSG_SHOW, 500);
				break;
			default:
				JSONObject error = object.optJSONObject("data"); // or the message itself
				// If "data" is an object, its "msg" field is shown; otherwise the raw "data"
				// string is shown. Nothing is shown when the message is empty.
				String errMsg = error != null ? error.optString("msg") : data;
				if (!TextUtils.isEmpty(errMsg)) {
					Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
				}
				loadFailed();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();

			loadFailed();
		}

		private void loadFailed() {
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			// Makes the failure view clickable, so a tap reaches onClick and calls loadData again.
			loadFailLayout.setOnClickListener(ActivitysDetailActivity.this);
			loadNullLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Handles one further comment page; on success the list sits in data.list.
	 */
	private class MoreCommentHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			JSONObject dataObject = object.optJSONObject("data");
			switch (status) {
			case 1:
				footer.setState(XListViewFooter.STATE_NORMAL);
				// mPage grows only on success, so a failed page keeps its number and is requested
				// again on the next loadMore.
				mPage++;

				List<Comment> list = JsonUtil.toBeanList(dataObject.getString("list"), new TypeToken<List<Comment>>() {
				});
				// The list becomes an array so that the same loadComments path used for the first
				// page can add it.
				Comment[] c = new Comment[list.size()];
				list.toArray(c);
				loadComments(c);
				break;
			default:
				footer.setState(XListViewFooter.STATE_FAILED);
				String errMsg = dataObject != null ? dataObject.optString("msg") : object.optString("data");
				if (!TextUtils.isEmpty(errMsg)) {
					Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
				}
				loadFailed();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();

			loadFailed();
		}

		private void loadFailed() {
			footer.setState(XListViewFooter.STATE_FAILED); // the page stays; scrolling to its end asks for this comment page again
		}
	}

	/**
	 * On success the count rises locally and isPraise stays true, so later taps send nothing; any
	 * failure resets isPraise so the user can try again.
	 */
	private class PraiseHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case 1:
				Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
				praiseBtn_img
						.setBackgroundResource(R.drawable.newsdetail_praise_pressed);
				detail.setCount_good(detail.getCount_good() + 1);
				praiseNumTxt.setText(String.valueOf(detail.getCount_good()));
				break;
			default:
				isPraise = false;
				if (!TextUtils.isEmpty(data)) {
					showToast(data);
				}
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			isPraise = false;
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Reports the join result as a toast only; no view or field changes after joining.
	 */
	private class JoinHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {
			case 1:
				Toast.makeText(context, "参与活动成功", Toast.LENGTH_SHORT).show();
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
			if (!HttpUtil.hasShowErrorToast(error))
				Toast.makeText(context, "参与活动失败", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 请求网络加载活动详情
	 */
	private void loadData() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("activity_id", activity_id);
		// 20 per page, which matches the threshold loadComments uses to decide that no more pages
		// exist.
		requestMap.put("limit", 20); // 每页显示数量
		// The token is added only for a logged-in user; otherwise the request is still sent
		// without it.
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			requestMap.put("token", user.getToken()); // 用户token
		}
		HttpUtil.post(context, "https://www.newsapp.example/api4/activity/detail", requestMap,
				new DetailHandler());
	}

	@SuppressLint("SimpleDateFormat")
	private void updateUI() {
		ImageLoader.getInstance().displayImage(detail.getAct_pic(), image,
				options);
		activitysdetail_title.setText(detail.getAct_name());
		activitysdetail_countjoin.setText("参与人数：" + detail.getCount_join()
				+ "人");

		Join_List[] join_List = detail.getJoin_list();

		int avatarWidth = (int) context.getResources().getDimension(
				R.dimen.avatar_width);

		DisplayImageOptions optionsround = CommonUtil
				.getRoundedImageBuilder(avatarWidth).build();
		// Each participant avatar becomes a 32dp square ImageView with a 10dp left margin,
		// appended in list order to the row.
		for (int i = 0; i < join_List.length; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Dp2Px(32), Dp2Px(32));
			params.leftMargin = Dp2Px(10);
			ImageView icon = new ImageView(this);
			ImageLoader.getInstance().displayImage(join_List[i].getPic(), icon,optionsround);
			icon.setLayoutParams(params);
			activitysdetail_joinPeople.addView(icon);
		}

		commentNumTxt.setText(detail.getCount_comment() + "");
		praiseNumTxt.setText(detail.getCount_good() + "");
		loadWebData();
		loadComments(detail.getComment_list());

		// The end time is parsed as "yyyy-MM-dd HH:mm". Once it has passed, the join button gets
		// the ended background and stops taking clicks; if parsing fails, the button stays active.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date endTime = sdf.parse(detail.getAct_time_end());
			Date nowTime = new Date();
			if (nowTime.getTime() > endTime.getTime()) {
				activitysdetail_joinTxt
						.setBackgroundResource(R.drawable.activitys_end);
				activitysdetail_joinTxt.setClickable(false);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends one page and updates the footer. A page of fewer than 20 items, such as 7, or an
	 * empty or null page sets STATE_COMPLETE, which makes loadMore stop asking.
	 */
	private void loadComments(Comment[] comments) {
		if (comments != null && comments.length > 0) {
			adapter.addAll(comments);
			adapter.notifyDataSetChanged();
			if (comments.length < 20) {
				footer.setState(XListViewFooter.STATE_COMPLETE);
			}
			// A count above 20 means at least a second page has been added.
			if (adapter.getCount() > 20) { // 评论较多时自动滚动到评论,否则显示正文
				scrollView.scrollToBottom();
			}
		} else {
			footer.setState(XListViewFooter.STATE_COMPLETE);
		}
	}

	private void loadMoreComment(int page) {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		// The comment list endpoint takes the activity id under "article_id", together with the
		// activity type.
		requestMap.put("article_id", activity_id);
		requestMap.put("limit", 20); // 每页显示数量
		requestMap.put("page", page);
		requestMap.put("type", CommentSubDialog.TYPE_ACTIVITYS);
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			requestMap.put("token", user.getToken()); // 用户token
		}
		HttpUtil.post(context, "https://www.newsapp.example/api4//article/commentList",requestMap, new MoreCommentHandler());
	}

	/**
	 * Builds the page from a CSS header that uses fontSize, five labelled and centred blocks of
	 * escaped fields, a heading, and then act_content as raw HTML, followed by two asset scripts.
	 * If act_content is empty, the whole WebView is hidden, including the time and place blocks.
	 */
	private void loadWebData() {
			String header = "<html><head></head>"
					+ "<style>"
					+ "img{max-width:100%;margin: 0 auto;} "
					+ "body{line-height:1.5; color:#333333;font-size:"
					+ fontSize
					+ "px;}"
					+ "video {max-width: 100%;max-height: 240px;}"
					+ "iframe {max-width: 100%;max-height: 240px;}"
					+ "em{font-style: normal;color: #999999;margin-top:5px;font-size: 12px;}"
					+ "blockquote{padding: 0px 0 0px 10px; margin: 0; font-size: 14px; border-left: 3px solid #929292;color: #787878;}"
					+ "</style>" + "<body bgcolor=\"#ffffff\">";
			String footer = "<script src=\"file:///android_asset/web/echo.js\"></script>"
					+ "<script src=\"file:///android_asset/web/zepto.picLazyLoad.min.js\"></script>"
			+ "</body></html>";

			String acDetial1 = "<div class=\"text\" style=\" text-align:center;color: #c60e12\">————活动时间————</div><div class=\"text\" style=\" text-align:center;\">"
					+ escapeText(detail.getAct_time()) + "</div><br>";
			String acDetial2 = "<div class=\"text\" style=\" text-align:center;color: #c60e12\">————活动地点————</div><div class=\"text\" style=\" text-align:center;\">"
					+ escapeText(detail.getAct_address())+ "</div><br>";
			String acDetial3 = "<div class=\"text\" style=\" text-align:center;color: #c60e12\">————活动费用————</div><div class=\"text\" style=\" text-align:center;\">"
					+ escapeText(detail.getAct_fee())+ "</div><br>";
			String acDetial4 = "<div class=\"text\" style=\" text-align:center;color: #c60e12\">————主办方————</div><div class=\"text\" style=\" text-align:center;\">"
					+ escapeText(detail.getRealname())+ "</div><br>";
			String acDetial5 = "<div class=\"text\" style=\" text-align:center;color: #c60e12\">————联系方式————</div><div class=\"text\" style=\" text-align:center;\">"
					+ escapeText(detail.getMobil())+ "</div><br>";
			String acDetial6 = "<div class=\"text\" style=\" text-align:center;color: #c60e12\">————活动详情————</div>";
			String contents = detail.getAct_content();
			if (!TextUtils.isEmpty(contents)) {
				String htmlData = header + acDetial1
						+ acDetial2 + acDetial3+ acDetial4
						+ acDetial5 + acDetial6 +contents+ footer;
				webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8",
				null);
			} else {
				webView.setVisibility(View.GONE);
			}
	}

	/**
	 * String.valueOf turns a null field into the text "null"; htmlEncode then escapes characters
	 * such as <, > and & so that field values are shown as text.
	 */
	private static String escapeText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	private void initWebView(Bundle savedInstanceState) {
		webView = (WebView) findViewById(R.id.activitysdetail_webView1);

		WebSettings settings = webView.getSettings();
		// JavaScript is on so that the page scripts can run and call the interface registered
		// under the name "listener".
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		webView.addJavascriptInterface(new JavascriptInterface(), "listener");

		chromeClient = new MyChromeClient();
		webView.setWebChromeClient(chromeClient);

		// 缓存模式
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		// 设置user-agent
		settings.setUserAgentString(settings.getUserAgentString() + " Rong/2.0");

		settings.setSupportZoom(false);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setLoadWithOverviewMode(true);
	}

	/**
	 * 返回true表示当前未连接WiFi
	 */
	public boolean isWifiDisconnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifiNetworkInfo == null || !wifiNetworkInfo.isConnected();
	}

	/**
	 * Passes every request on to the default WebViewClient behaviour.
	 */
	public class MyWebviewCient extends WebViewClient {

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	/**
	 * Methods called from page script under the name "listener"; WebView runs them on its own
	 * thread, not the UI thread.
	 */
	public class JavascriptInterface {
		@android.webkit.JavascriptInterface
		public void showImage(String[] urls, String url) {
			// The last match wins, and with no match the viewer opens at 0; for urls [a, b, a] and
			// url a, the position is 2.
			int selectPosition = 0;
			for (int i = 0; i < urls.length; i++) {
				if (urls[i].equals(url)) {
					selectPosition = i;
				}
			}
			Intent intent = new Intent(context, ImageShowActivity.class);
			intent.putExtra("imageURL", urls);
			intent.putExtra("position", selectPosition);
			startActivity(intent);
		}

		@android.webkit.JavascriptInterface
		public boolean noWifi() {
			// Reports no Wi-Fi only when the "flow_state" preference is on; otherwise it always
			// returns false.
			return flowState ? noWifi : false;
		}
	}

	public class MyChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

			// While one custom view is showing, a second request is refused at once by telling its
			// callback that it was hidden.
			if (myView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// Enters landscape full screen and swaps containerLayout out of baseLayout for the
			// video view; onHideCustomView undoes these steps in reverse.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			baseLayout.removeView(containerLayout);
			baseLayout.addView(view);
			myView = view;
			myCallBack = callback;
			videoViewShow = true;
		}

		@Override
		public void onHideCustomView() {

			// The null check makes a second call, such as one from onBack after the WebView has
			// already exited, do nothing.
			if (myView != null) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				baseLayout.removeView(myView);
				myView = null;
				baseLayout.addView(containerLayout);
				myCallBack.onCustomViewHidden();
				videoViewShow = false;
			}
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}

	}

	/**
	 * Stays true from a praise request until it fails, so at most one praise is sent per screen
	 * while it succeeds.
	 */
	boolean isPraise = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_load_null:
		case R.id.view_load_fail:
			// Retry path: shows the loading view and asks for the whole detail again.
			loadingLayout.setVisibility(View.VISIBLE);
			loadData();
			break;
		case R.id.commentBtn:
			Intent intent = new Intent(context,
					ActivitysCommentActivity.class);
			intent.putExtra("article_id", activity_id);
			startActivity(intent);
			break;
		case R.id.praiseBtn:
			praiseActivitys();
			break;
		case R.id.shareBtn:
			if (detail != null) {
				ShareDialog dialog = new ShareDialog(context);
				// The share link is built from the loaded activity's id; without a loaded detail,
				// the share tap does nothing.
				String detailURL = "http://m.newsapp.example/activity.php?id="
						+ detail.getId();
				dialog.setContent(detail.getAct_name(),
						"活动时间：" + detail.getAct_time() + " 活动地点："
								+ detail.getAct_address(),
						detail.getAct_pic(), null, detailURL);
				dialog.show();
			}
			break;
		case R.id.comment:
			commentSubDialog.show(null, activity_id, CommentSubDialog.TYPE_ACTIVITYS);
			break;
		case R.id.activitysdetail_joinTxt:
			joinActivity();
			break;
		default:
			break;
		}
	}

	private int mPage = 1; // 评论列表第几页

	/**
	 * Joining needs a logged-in user; without one, the login screen opens and no request is sent.
	 */
	public void joinActivity() {
		HashMap<String, Object> requestMap = new HashMap<String, Object>();
		requestMap.put("activity_id", activity_id);
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			requestMap.put("token", user.getToken()); // 用户token
			HttpUtil.post(context, "https://www.newsapp.example/api4/activity/join", requestMap,
					new JoinHandler(), "正在参与活动");
		} else {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	/**
	 * Sends the praise with type 3 for this activity id; the isPraise guard ignores taps while a
	 * request is pending or after a success.
	 */
	public void praiseActivitys() {
		if (!isPraise) {
			isPraise = true;
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("id", activity_id);
			requestMap.put("type", 3);
			User user = MyApplication.getInstance().getUser_2();
			if (user != null) {
				requestMap.put("token", user.getToken()); // 用户token
			}
			HttpUtil.post(context, "https://www.newsapp.example/api4/article/zan", requestMap,
					new PraiseHandler());
		}
	}

	@Override
	public void loadMore() {
		// Only the NORMAL and FAILED states start a request. LOADING blocks duplicate requests
		// while one is pending, and COMPLETE ends paging.
		if (footer.getState() == XListViewFooter.STATE_NORMAL || footer.getState() == XListViewFooter.STATE_FAILED) {
			footer.setState(XListViewFooter.STATE_LOADING);
			loadMoreComment(mPage);
		}
	}

	/**
	 * Rounds to the nearest pixel; at density 2.75, 32dp gives 88 + 0.5 = 88.5, which becomes 88.
	 */
	public int Dp2Px(float dp) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	@Override
	public void onBack(View view) {
		// Back first leaves the full-screen video; only a later back closes the screen.
		if (this.videoViewShow && chromeClient != null) {
			chromeClient.onHideCustomView();
		} else {
			// The message is posted before finish() so that the teardown in handler runs about
			// 300ms after the screen starts closing.
			handler.sendEmptyMessageDelayed(MSG_DESTROY, 300);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		onBack(null);
	}

	/**
	 * Created while the activity is constructed on the main thread, so its messages run on the
	 * main looper.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_SHOW:
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
				break;
			case MSG_DESTROY:
				if (webView != null) {
					// Loading a blank page replaces the activity page in the WebView, which stops
					// any of its media that is still playing.
					webView.loadUrl("about:blank");
				}

				// If MainActivity.hasStart is false, SplashActivity is opened so the user does not
				// exit with no main screen started.
				if (!MainActivity.hasStart) {
					startActivity(new Intent(context, SplashActivity.class));
				}
				// Drops any pending MSG_SHOW and other queued messages after the teardown.
				handler.removeCallbacksAndMessages(null);
				break;
			default:
				break;
			}
		}

	};

}
