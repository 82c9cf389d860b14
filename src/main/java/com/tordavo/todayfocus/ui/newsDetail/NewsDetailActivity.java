/*
 * Loads one article by id and renders it: onCreate reads the Wi-Fi state, then initData takes the
 * id and font and flow preferences from the intent and preferences and posts the detail request.
 * NewsDetailHandler parses the reply into detail and calls updateUI, which fills the header views
 * and then builds the HTML body, hot comments, related news and ad. A delayed MSG_SHOW hides the
 * loading overlays. updateUI uses views assigned in initView and the webView from initWebView, so
 * it must run after both. Clicks are dispatched by view id in onClick, header-image effects follow
 * scroll distance in change, and MyChromeClient swaps a fullscreen video view in place of
 * containerLayout.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.model.NewsDetail;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.ui.MainActivity;
import com.tordavo.todayfocus.ui.SplashActivity;
import com.tordavo.todayfocus.ui.main.ChildTypeActivity;
import com.tordavo.todayfocus.ui.main.TagDetailListActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.PreferencesConfig;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.tordavo.todayfocus.view.CustomScrollView;
import com.tordavo.todayfocus.view.CustomScrollView.OnScrollChangedListener;
import com.tordavo.todayfocus.view.GiveScoreDialog;
import com.tordavo.todayfocus.view.Vote4LinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;

import org.json.JSONObject;

public class NewsDetailActivity extends BaseActivity implements OnClickListener, OnScrollChangedListener {
	/**
	 * screenWidth is the display width in pixels; imageViewHeight is the resting header height,
	 * screenWidth / 1.75, for example 1080 / 1.75 = 617 px, and change() returns to it.
	 */
	private int screenWidth;
	private int imageViewHeight;
	private CustomScrollView scrollView;
	private Vote4LinearLayout newsdetail_theme_linearlayout;
	private ImageView adImage;
	private RelativeLayout image_rl;
	private LinearLayout from;
	private ImageView image;
	private TextView timeTxt;
	private LinearLayout keyLayout;
	private TextView from_decs;
	private TextView desc;
	private TextView categoryName;
	private TextView count;
	private TextView titleTxt;
	private ImageView authorIcon;
	private TextView authorTxt;
	private ImageView avatar;
	private TextView nameTxt;
	private TextView commentNumTxt;
	private TextView praiseNumTxt;
	private View sourceWebTxt;
	private ListView commentListView;
	private LinearLayout relatedNews;
	private WebView webView;
	private NewsDetail detail;
	private DisplayImageOptions options;
	private View loadingLayout;
	/**
	 * Message codes handled by handler; MSG_SHOW is sent 500 ms after a successful load.
	 */
	public static final int MSG_DESTROY = 5431;
	public static final int MSG_SHOW = 3242;
	private View loadFailLayout;
	private View loadNullLayout;
	/**
	 * True while a fullscreen custom view from MyChromeClient replaces containerLayout; onBack
	 * checks it to leave fullscreen instead of closing the screen.
	 */
	private boolean videoViewShow;
	public static final String NEWS_ID = "news_id";
	private String newsId;
	private NewsDetailCommentAdapter adapter;
	private CommentSubDialog commentSubDialog;
	private View sofaBtn;
	private View fromLayout;
	private ViewGroup baseLayout;
	private ViewGroup containerLayout;
	private MyChromeClient chromeClient;
	/**
	 * Starts at 13, but initData replaces it with 20 or 16 once an id is present. loadWebData
	 * writes it into the body CSS in px.
	 */
	private int fontSize = 13; // 新闻正文字体大小
	/**
	 * Read once in initData; JavascriptInterface.noWifi reports the Wi-Fi state only when this is
	 * true.
	 */
	private boolean flowState; // 新闻列表是否清闪状态
	/**
	 * myView is the fullscreen view currently shown by MyChromeClient, or null; myCallBack is the
	 * callback that must be told when that view is hidden.
	 */
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;
	/**
	 * Measured once in onCreate by isWifiDisconnected and not refreshed while the screen is open.
	 */
	private boolean noWifi = true;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// MSG_SHOW hides all three state overlays. MSG_DESTROY repeats onBack's teardown
			// except finish().
			switch (msg.what) {

			case MSG_SHOW:
				loadingLayout.setVisibility(View.GONE);
				loadFailLayout.setVisibility(View.GONE);
				loadNullLayout.setVisibility(View.GONE);
				break;

			case MSG_DESTROY:
				if (webView != null) {
					// Loading a blank page replaces the article so any media playing in it stops.
					webView.loadUrl("about:blank");
				}
				// If MainActivity.hasStart is false, SplashActivity is started before this screen
				// goes away.
				if (!MainActivity.hasStart) {
					startActivity(new Intent(context, SplashActivity.class));
				}
				// Drops pending messages, such as a delayed MSG_SHOW, so none reach the views
				// later.
				handler.removeCallbacksAndMessages(null);
				break;

			default:
				break;
			}
		};
	};
	private ImageView praiseBtn_img;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail2);
		commentSubDialog = new CommentSubDialog(this);
		// The adapter is created in loadComments, so this insert relies on the detail having
		// loaded. The new comment goes to position 0 and the empty-state sofa button is hidden.
		commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener() {
			@Override
			public void success(Comment comment) {
				adapter.insert(comment, 0);
				sofaBtn.setVisibility(View.GONE);
			}
		});
		// 检测是否wifi连接
		noWifi = isWifiDisconnected();

		// Order matters: loadData is called inside initData, and updateUI in the reply handler
		// uses views and the webView assigned by the two calls after it.
		initData();
		initView();
		initWebView(savedInstanceState);
	}

	private void initData() {
		String id = getIntent().getStringExtra(NEWS_ID);
		// A missing or empty id closes the screen. finish() does not end onCreate, so initView and
		// initWebView still run.
		if (!TextUtils.isEmpty(id)) {
			newsId = id;
		} else {
			finish();
			return;
		}

		PreferencesConfig preferencesConfig = new PreferencesConfig(context);
		// 正文字体
		boolean fontBig = preferencesConfig.getBool("font_big");
		// The font size is applied as CSS pixels in loadWebData, not as a TextView size.
		fontSize = fontBig ? 20 : 16;
		// 清闪状态
		flowState = preferencesConfig.getBool("flow_state");

		loadData();
	}

	public void initView() {
		baseLayout = (ViewGroup) findViewById(R.id.baseLayout);
		containerLayout = (ViewGroup) findViewById(R.id.containerLayout);

		loadFailLayout = findViewById(R.id.view_load_fail);
		loadNullLayout = findViewById(R.id.view_load_null);
		loadingLayout = findViewById(R.id.view_loading);
		image_rl = (RelativeLayout) findViewById(R.id.image_rl);
		image = (ImageView) findViewById(R.id.image);
		// Example: 1080 px wide gives (int)(1080 / 1.75f) = 617 px for the header image, set
		// before any scrolling.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		imageViewHeight = (int) (screenWidth / 1.75f);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageViewHeight);
		image.setLayoutParams(params);
		timeTxt = (TextView) findViewById(R.id.timeTxt);
		keyLayout = (LinearLayout) findViewById(R.id.keyLayout);
		count = (TextView) findViewById(R.id.count);
		authorIcon = (ImageView) findViewById(R.id.authorIcon);
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		authorTxt = (TextView) findViewById(R.id.authorTxt);
		avatar = (ImageView) findViewById(R.id.avatar);
		nameTxt = (TextView) findViewById(R.id.nameTxt);
		commentListView = (ListView) findViewById(R.id.commentListView);
		sofaBtn = findViewById(R.id.sofaBtn);
		sofaBtn.setOnClickListener(this);
		relatedNews = (LinearLayout) findViewById(R.id.relatedNews);

		View praiseBtn = findViewById(R.id.praiseBtn);
		praiseBtn.setTag(-1);
		praiseBtn.setOnClickListener(this);
		praiseBtn_img = (ImageView) findViewById(R.id.praiseBtn_img);

		findViewById(R.id.commentBtn).setOnClickListener(this);
		commentNumTxt = (TextView) findViewById(R.id.commentNumTxt);

		// 分享
		findViewById(R.id.shareBtn).setOnClickListener(this);
		praiseNumTxt = (TextView) findViewById(R.id.praiseNumTxt);
		sourceWebTxt = findViewById(R.id.sourceWebTxt);
		sourceWebTxt.setOnClickListener(this);
		fromLayout = findViewById(R.id.fromLayout);
		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		scrollView.setOnScrollChangedListener(this);
		newsdetail_theme_linearlayout = (Vote4LinearLayout) findViewById(R.id.newsdetail_theme_linearlayout);
		adImage = (ImageView) findViewById(R.id.adImage);
		from = (LinearLayout) findViewById(R.id.from);
		from_decs = (TextView) findViewById(R.id.from_decs);
		desc = (TextView) findViewById(R.id.desc);
		categoryName = (TextView) findViewById(R.id.categoryName);
		// 分享、收藏、评论、打赏按钮
		findViewById(R.id.comment).setOnClickListener(this);
		findViewById(R.id.newsdetail_collection).setOnClickListener(this);
		findViewById(R.id.newsdetail_reward).setOnClickListener(this);
		findViewById(R.id.authorLayout).setOnClickListener(this);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(Bundle savedInstanceState) {
		// JavaScript must be on for the lazy-load scripts in loadWebData's footer and for calls
		// into JavascriptInterface.
		webView = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		// 设置JavaScript可以打开窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);

		// Page scripts reach JavascriptInterface as window.listener, calling showImage and noWifi
		// on it.
		webView.addJavascriptInterface(new JavascriptInterface(), "listener");
		chromeClient = new MyChromeClient();
		webView.setWebChromeClient(chromeClient);
		// With LOAD_NO_CACHE, WebView always fetches resources from the network instead of its
		// cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);

		// The existing user agent is kept and " Rong/2.0" is appended to it.
		settings.setUserAgentString(settings.getUserAgentString() + " Rong/2.0");

		settings.setSupportZoom(false);
		// 启用支持插件
		settings.setPluginState(WebSettings.PluginState.ON);

		// 实现webview的全屏显示
		settings.setLoadWithOverviewMode(true);

	}

	@Override
	public void onClick(View v) {
		// One handler for every clickable view registered with this activity, keyed by view id.
		switch (v.getId()) {
		case R.id.comment:
		case R.id.sofaBtn:
			// Before the detail loads, detail or its head is null; the exception is swallowed and
			// no dialog opens.
			try {
				commentSubDialog.show(null, newsId, CommentSubDialog.TYPE_ARTICLE, detail.getHead().getType());
			} catch (Exception e) {
			}
			break;

		case R.id.commentBtn: // 点击查看更多评论
			if (detail == null) { // 详情尚未加载
				break;
			}
			Intent intent = new Intent(context, CommentActivity.class);
			intent.putExtra("article_id", newsId);
			// article_from is null when the article has no head.
			intent.putExtra("article_from", detail.getHead() != null ? detail.getHead().getType() : null);
			startActivity(intent);
			break;

		case R.id.praiseBtn:
			praiseNews();
			break;

		case R.id.shareBtn: // 分享
			if (detail != null) {
				NewsDetailShareDialog dialog = new NewsDetailShareDialog(context, true);
				// The share link is built from the loaded detail's id, not from newsId.
				String detailURL = "http://m.newsportal.example/article.php?id=" + detail.getId();
				dialog.setContent(detail.getTitle(), detail.getDescription(), detail.getThumb(), null, detailURL, newsId, null);
				dialog.show();

			}
			break;

		// The fail layout gets this listener only in NewsDetailHandler.loadFailed; retry shows the
		// loading overlay and repeats the request.
		case R.id.view_load_null: // 重试
		case R.id.view_load_fail:
			loadingLayout.setVisibility(View.VISIBLE);
			loadData();
			break;

		case R.id.authorLayout:
			// A head of type "source" opens that source's article list with the whole head object;
			// any other type opens a user profile by the head's id.
			if (detail != null && detail.getHead() != null) {
				// 判断是否是文章
				if ("source".equals(detail.getHead().getType())) {
					Intent authorArticleIntent = new Intent(context, AuthorArticleActivity.class);
					authorArticleIntent.putExtra("head", detail.getHead());
					startActivity(authorArticleIntent);
				} else {
					Intent intent2 = new Intent(context, OtherUserInfoActivity.class);
					String id = detail.getHead().getId();
					intent2.putExtra("userId", id);
					startActivity(intent2);
				}
			}
			break;

		// This listener is attached in updateUI, so detail is set whenever this branch runs.
		case R.id.categoryName:
			Intent i = new Intent(this, ChildTypeActivity.class);
			i.putExtra("id", detail.getCategory_id());
			i.putExtra("title", detail.getCategory_name());
			startActivity(i);
			break;
		case R.id.newsdetail_reward: // 打赏
			// Rewarding needs a logged-in user; otherwise the login screen opens and nothing else
			// happens.
			User user = MyApplication.getInstance().getUser_2();
			if (user != null) {
				// 新闻id为newsId，target为1
				GiveScoreDialog dialog = new GiveScoreDialog(context, 1, newsId);
				dialog.show();
			} else {
				startActivity(new Intent(context, LoginActivity.class));
			}
			break;

		case R.id.newsdetail_collection: // 收藏
			CollectUtil.collect(context, newsId, 1, 1);
			break;
		// This listener is attached in updateUI only when the head has a non-empty id.
		case R.id.fromLayout:
			if (detail != null && detail.getHead() != null) {
				Intent authorArticleIntent = new Intent(context, AuthorArticleActivity.class);
				authorArticleIntent.putExtra("head", detail.getHead());
				startActivity(authorArticleIntent);

			}
			break;
		case R.id.sourceWebTxt:
			if (detail != null && !TextUtils.isEmpty(detail.getUrl())) {
				Intent sourceIntent = new Intent(context, SourceWebActivity.class);
				sourceIntent.putExtra("url", detail.getUrl());
				startActivity(sourceIntent);
			}
			break;

		default:
			break;
		}
	}

	private void loadData() {
		// The request sends article_id and, only for a logged-in user, that user's token.
		// NewsDetailHandler processes the reply.
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("article_id", newsId);
		User user = MyApplication.getInstance().getUser_2();
		if (user != null) {
			requestMap.put("token", user.getToken());
		}
		HttpUtil.post(context, "https://www.newsportal.example/api4/article/articleDetail", requestMap, new NewsDetailHandler());
	}

	/**
	 * 更新新闻数据
	 */
	public void updateUI() {
		// Called from NewsDetailHandler after detail is parsed; every step below assumes detail is
		// non-null.
		setKeywords();

		desc.setText(detail.getDescription());
		categoryName.setText(detail.getCategory_name());
		categoryName.setOnClickListener(this);
		// The source row shows whenever the url is non-null, even if it is empty. The sourceWebTxt
		// link below is hidden for empty urls too.
		from.setVisibility(detail.getUrl() != null ? View.VISIBLE : View.GONE);
		// The authorization note is filled only for heads of type "source" whose getShouquan() is
		// 1; otherwise both note views are hidden.
		if (detail.getHead() != null && "source".equals(detail.getHead().getType()) && detail.getHead().getShouquan() == 1) {
			from_decs.setText("本内容由" + detail.getHead().getName() + "授权于今日看点，如有任何合作意向和疑问，请直接与今日看点或内容提供方联系");
		} else {
			findViewById(R.id.from_decs1).setVisibility(View.GONE);
			from_decs.setVisibility(View.GONE);
		}
		count.setText(detail.getClick());
		timeTxt.setText(detail.getTime());
		/* 添加短标题 */
		String shortT = detail.getShortTitle();
		if (shortT != null) {
			((TextView) findViewById(R.id.shortTitle)).setText(shortT);
		} else {
			findViewById(R.id.shortTitle).setVisibility(View.GONE);
		}
		titleTxt.setText(detail.getTitle());

		authorTxt.setText(detail.getAuthor());
		// Authors whose head type is "writer" do not get the plain author text line.
		if (detail.getHead() != null && "writer".equals(detail.getHead().getType())) {
			authorTxt.setVisibility(View.GONE);
		}

		// Example: density 3 gives (int)(25 * 3 / 2) = 37 px corner radius for these options.
		int round = (int) (25 * getResources().getDisplayMetrics().density / 2);
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(round));
		options = builder.build();

		if (TextUtils.isEmpty(detail.getUrl())) {
			sourceWebTxt.setVisibility(View.GONE);
		}

		// options is replaced here, and this value is the one loadAd later reuses for the ad
		// image.
		options = CommonUtil.getImageBuilder().build();
		ImageLoader.getInstance().displayImage(detail.getBigThumb(), image, options);

		NewsDetail.Head head = detail.getHead();
		if (head != null && !TextUtils.isEmpty(head.getId())) {
			fromLayout.setVisibility(View.VISIBLE);
			fromLayout.setOnClickListener(this);
			// The radius is half the avatar's current width. If the view has not been laid out
			// yet, getWidth() returns 0.
			DisplayImageOptions avatarOption = CommonUtil.getRoundedImageBuilder(avatar.getWidth() / 2).build();
			ImageLoader.getInstance().displayImage(head.getIcon(), avatar, avatarOption);
			nameTxt.setText(!TextUtils.isEmpty(head.getName()) ? head.getName() : "暂无");
			String description = head.getDescription();
			TextView descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);
			if (!TextUtils.isEmpty(description)) {
				descriptionTxt.setText(description);
			}
		} else {
			fromLayout.setVisibility(View.GONE);
		}

		int commets = detail.getCommets();
		// A count of zero hides its number instead of showing "0".
		commentNumTxt.setVisibility(commets == 0 ? View.GONE : View.VISIBLE);
		commentNumTxt.setText(String.valueOf(commets));
		int good = detail.getGood();
		praiseNumTxt.setVisibility(good == 0 ? View.GONE : View.VISIBLE);
		praiseNumTxt.setText(String.valueOf(good));
		// The vote layout receives the detail and the loading overlay.
		newsdetail_theme_linearlayout.updataUiThread(detail,loadingLayout);
		// The header is filled first, then the body HTML, hot comments, related list and ad are
		// built from the same detail.
		loadWebData();
		loadComments();
		loadRelativeNews();
		loadAd();
	}

	private void loadAd() {
		// Without an ad image the whole ad container is hidden.
		final NewsDetail.Ad ad = detail.getAd();
		if (ad != null && !TextUtils.isEmpty(ad.getAdImg())) {
			float density = getResources().getDisplayMetrics().density;
			// Width is the screen minus 10 dp margins on each side, and height keeps a 4.7:1
			// ratio. Example: 1080 px at density 3 gives 1020 × 217 px.
			int width = (int) ((screenWidth - 10 * density * 2));
			int height = (int) (width / 4.7);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.leftMargin = (int) (10 * density);
			params.rightMargin = (int) (10 * density);
			params.bottomMargin = (int) (10 * density);
			adImage.setLayoutParams(params);

			ImageLoader.getInstance().displayImage(detail.getAd().getAdImg(), adImage, options);
			adImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdIo() 0 opens getAdUrl() in an external viewer via ACTION_VIEW; 1 opens
					// StationAdvertisingActivity with a News carrying title and URL; any other
					// value does nothing.
					if (ad.getAdIo() == 0) {// 站外 android
						Uri uri = Uri.parse(ad.getAdUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(it);
					} else if (ad.getAdIo() == 1) {// 站内
						Intent intent = new Intent(context, StationAdvertisingActivity.class);
						News news = new News();

						news.setAdtitle(ad.getAdTitle());
						news.setAdUrl(ad.getAdUrl());
						intent.putExtra("news", news);
						startActivity(intent);
					}
				}
			});
		} else {
			findViewById(R.id.adLayout).setVisibility(View.GONE);
		}
	}

	private void loadComments() {
		// A fresh adapter is built on every call. With no hot comments the sofa button invites the
		// first comment.
		Comment[] comments = detail.getHotComment();
		adapter = new NewsDetailCommentAdapter(context, newsId, CommentSubDialog.TYPE_ARTICLE);
		if (comments == null || comments.length == 0) {
			sofaBtn.setVisibility(View.VISIBLE);
		} else {
			sofaBtn.setVisibility(View.GONE);
			adapter.addAll(comments);

			int footerViewHeight = (int) (48 * getResources().getDisplayMetrics().density);
			TextView textView = new TextView(context);
			textView.setText("查看更多评论");
			textView.setTextSize(16);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.item_news_normal_type_sel);
			AbsListView.LayoutParams l = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, footerViewHeight);
			textView.setLayoutParams(l);
			textView.setTextColor(0xFF707070);
			// The "more comments" footer is added once, only when there are at least 5 hot
			// comments. With 4, no footer appears and the commentBtn is the only path to
			// CommentActivity.
			if (commentListView.getFooterViewsCount() == 0 && comments.length >= 5) {
				commentListView.addFooterView(textView);
			}
		}

		commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getCount() includes the footer, so it is the last position. Example: 5 comments
				// plus footer gives count 6, and the footer is at position 5.
				if (commentListView.getFooterViewsCount() > 0 && position == commentListView.getCount() - 1) { // the footer
					Intent intent = new Intent(context, CommentActivity.class);
					intent.putExtra("article_id", newsId);
					intent.putExtra("article_from", detail.getHead() != null ? detail.getHead().getType() : null);
					startActivity(intent);
				}
			}
		});

		// The adapter is set after any footer is added, which older ListView versions require.
		commentListView.setAdapter(adapter);
	}

	/**
	 * 加载相关新闻
	 */
	private void loadRelativeNews() {
		// Inflates one row per related item into relatedNews. Nothing is cleared first, so rows
		// from earlier calls would stay.
		final News[] relativeNews = detail.getRelativeNews();
		DisplayImageOptions options = CommonUtil.getImageBuilder().build();
		LayoutInflater inflater = LayoutInflater.from(context);
		if (relativeNews == null || relativeNews.length == 0) {
			return;
		}
		final int size = relativeNews.length;
		for (int i = 0; i < size; i++) {
			// pos is a final copy of i so each row's listener reads its own array entry.
			final int pos = i;
			View layout = inflater.inflate(R.layout.item_relative_news, null);
			TextView title = (TextView) layout.findViewById(R.id.titleTxt);
			title.setText(relativeNews[i].getTitle());

			ImageView image = (ImageView) layout.findViewById(R.id.image);
			ImageLoader.getInstance().displayImage(relativeNews[i].getThumb(), image, options);
			relatedNews.addView(layout);

			layout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Items of type "ad" follow the same getAdIo() rules as loadAd; any other item
					// opens a new instance of this screen with that item's id.
					if ("ad".equals(relativeNews[pos].getType())) {
						if (relativeNews[pos].getAdIo() == 0) {// 站外 android
							Uri uri = Uri.parse(relativeNews[pos].getAdUrl());
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
						} else if (relativeNews[pos].getAdIo() == 1) {// 站内
							Intent intent = new Intent(context, StationAdvertisingActivity.class);
							News news = new News();

							news.setAdtitle(relativeNews[pos].getTitle());
							news.setAdUrl(relativeNews[pos].getAdUrl());
							intent.putExtra("news", news);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(context, NewsDetailActivity.class);
						intent.putExtra(NewsDetailActivity.NEWS_ID, relativeNews[pos].getId());
						startActivity(intent);
					}

				}
			});

		}

	}

	public int Dp2Px(Context context, float dp) {
		// Rounds to the nearest pixel. Example: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5
		// px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * 设置关键词
	 */
	private void setKeywords() {

		// keywords must be non-null here. Each keyword becomes a clickable TextView padded 5 dp on
		// each side and added to keyLayout.
		String[] keywords = detail.getKeywords();
		int padding = (int) (5 * getResources().getDisplayMetrics().density);
		for (String keyword : keywords) {
			TextView textView = new TextView(context);
			textView.setTextSize(14);
			textView.setGravity(Gravity.CENTER);
			textView.setPadding(padding, 0, padding, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(params);
			textView.setTextColor(getResources().getColor(R.color.style_base));
			textView.setText(keyword);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The tag is read back from the clicked view's text, trimmed, and sent as
					// tagName.
					TextView tv = (TextView) v;
					String tagName = tv.getText().toString().trim();
					Intent intent = new Intent(context, TagDetailListActivity.class);
					intent.putExtra("tagName", tagName);
					startActivity(intent);
				}
			});
			keyLayout.addView(textView);
		}
	}

	private void loadWebData() {
		// Inline CSS caps images at full width and video or iframe embeds at 240 px tall. Body
		// text uses fontSize px, for example 16px when the big-font preference is off.
		String header = "<html><head></head><style>img{max-width:100%;margin-bottom:10px;} body{line-height:1.5;" + " color:#333333;font-size:" + fontSize
				+ "px;}" + "video {max-width: 100%;max-height: 240px;}iframe {max-width: 100%;max-height: 240px;}" + "em{font-style: normal;color: #999999;margin-top:5px;font-size: 12px;}"
				+ "blockquote{padding: 0px 0 0px 10px; margin: 0; font-size: 14px; border-left: 3px solid #929292;color: #787878;}" + "</style><body bgcolor=\"#ffffff\">";
		// Both scripts load from app assets; page scripts use them together with window.listener.
		String footer = "<script src=\"file:///android_asset/web/echo.js\"></script>" + "<script src=\"file:///android_asset/web/zepto.picLazyLoad.min.js\"></script>" + "</body></html>";

		String contents = detail.getContents();
		if (!TextUtils.isEmpty(contents)) {
			String htmlData = header + contents + footer;
			// The base URL is null, so the article HTML does not load against a site origin.
			webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
		} else {
			// Without body contents the WebView is hidden rather than showing an empty page.
			webView.setVisibility(View.GONE);
		}
	}

	/**
	 * 判断是否点赞
	 */
	boolean isPraise = false;

	/**
	 * 点赞
	 */
	public void praiseNews() {
		if (!isPraise) {
			isPraise = true;
			HashMap<String, Object> requestMap = new HashMap<String, Object>();
			requestMap.put("id", newsId);
			// The request sends the article id with type 1 and, if logged in, the user's token.
			requestMap.put("type", 1);
			User user = MyApplication.getInstance().getUser_2();
			if (user != null) {
				requestMap.put("token", user.getToken());
			}
			HttpUtil.post(context, "https://www.newsportal.example/api4/article/zan", requestMap, new PraiseHandler());
		}
	}

	@Override
	public void onBack(View view) {
		// While fullscreen video is shown, back only leaves fullscreen; otherwise the screen is
		// torn down and closed.
		if (videoViewShow && chromeClient != null) {
			chromeClient.onHideCustomView();
		} else {
			if (webView != null) {
				webView.loadUrl("about:blank");
			}
			if (!MainActivity.hasStart) {
				startActivity(new Intent(context, SplashActivity.class));
			}
			handler.removeCallbacksAndMessages(null);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// The hardware back key takes the same path as the toolbar back, so fullscreen video is
		// exited first.
		onBack(null);
	}

	@Override
	public void change(int dis) {
		// dis > 0 stretches the header by dis px, for example 617 + 40 = 657. dis < 0 moves the
		// header down by 70% of the scroll, for example -100 gives setY(70). Zero restores both.
		if (dis > 0) { // 下拉
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
			params.height = imageViewHeight + dis;
			image.setLayoutParams(params);
		} else if (dis < 0) { // 上拉
			image_rl.setY((int) (-dis * 0.7));
		} else {
			image_rl.setY(0);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
			params.height = imageViewHeight;
			image.setLayoutParams(params);

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are dropped so a delayed MSG_SHOW cannot touch views after destroy; the
		// WebView is then released.
		handler.removeCallbacksAndMessages(null);
		if (webView != null) {
			webView.destroy();
		}
	}

	/**
	 * js调用的图片浏览监听对象。
	 */
	public class JavascriptInterface {

		/**
		 * Only methods with this annotation are callable from page JavaScript on recent Android
		 * versions.
		 */
		@android.webkit.JavascriptInterface
		public void showImage(String[] urls, String url) {
			// Picks the last index whose URL equals url, or 0 if none match. Every element of urls
			// must be non-null.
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
			// Reports true only when the flow setting is on and Wi-Fi was disconnected when the
			// screen opened.
			if (!flowState) {
				return false;
			}
			return noWifi;
		}
	}

	public class MyChromeClient extends WebChromeClient {

		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			// Only one fullscreen view is kept: a second request is dismissed at once through its
			// own callback.
			if (myView != null) {
				callback.onCustomViewHidden();
			} else {
				// Entering fullscreen forces landscape, hides the status bar, and puts the video
				// view in place of containerLayout inside baseLayout.
				NewsDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				NewsDetailActivity.this.getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN, android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
				baseLayout.removeView(containerLayout);
				baseLayout.addView(view);
				myView = view;
				myCallBack = callback;
				videoViewShow = true;
			}
		}

		@Override
		public void onHideCustomView() {
			// Reverses onShowCustomView: portrait again, status bar back, containerLayout
			// restored, and the stored callback notified. It does nothing when no custom view is
			// shown.
			if (myView != null) {
				NewsDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				NewsDetailActivity.this.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);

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
	 * Passes every request through to the default WebViewClient handling without changing it.
	 */
	public class MyWebviewCient extends WebViewClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	/**
	 * 加载新闻详情
	 * 
	 */
	private class NewsDetailHandler extends HttpResponseHandler {
		@Override
		public void onSuccess(String content) throws Exception {
			// The reply is JSON with an int status and a data value. Status 1 parses data as a
			// NewsDetail and renders it. Any other status reads msg from data as a JSON object,
			// toasts it if non-empty, and shows the fail view.
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");

			switch (status) {

			case 1:
				detail = JsonUtil.toBean(data, new TypeToken<NewsDetail>() {
				});

				updateUI();
				// 延迟设置成功状态
				handler.sendEmptyMessageDelayed(MSG_SHOW, 500);
				break;

			default: // 非1,出错
				String errMsg = new JSONObject(data).optString("msg");
				if (!TextUtils.isEmpty(errMsg)) {
					Toast.makeText(context, errMsg, Toast.LENGTH_LONG).show();
				}
				loadFailed();
				break;
			}
		}

		@Override
		public void onFailure(Throwable error) {
			// The generic error toast appears only when HttpUtil.hasShowErrorToast returns false
			// for this error.
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "请求网络失败", Toast.LENGTH_LONG).show();
			}
			loadFailed();
		}

		// 加载失败状态设置
		private void loadFailed() {
			// Shows the fail view and wires it to onClick so a tap retries loadData.
			loadingLayout.setVisibility(View.GONE);
			loadFailLayout.setVisibility(View.VISIBLE);
			loadFailLayout.setOnClickListener(NewsDetailActivity.this);
			loadNullLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 对新闻点赞
	 * 
	 */
	private class PraiseHandler extends HttpResponseHandler {

		@Override
		public void onSuccess(String content) throws Exception {
			JSONObject object = new JSONObject(content);
			int status = object.optInt("status");
			String data = object.optString("data");
			switch (status) {

			case 1:
				// On success the button shows its pressed image and the local like count goes up
				// by one. The number is shown even if it was hidden at zero.
				Toast.makeText(context, "点赞成功", Toast.LENGTH_SHORT).show();
				praiseBtn_img.setBackgroundResource(R.drawable.newsdetail_praise_pressed);
				detail.setGood(detail.getGood() + 1);
				praiseNumTxt.setVisibility(View.VISIBLE);
				praiseNumTxt.setText(String.valueOf(detail.getGood()));
				break;

			default:
				// Any status other than 1 clears isPraise so the user can try again; data, if
				// non-empty, is shown as the message.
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
			if (!HttpUtil.hasShowErrorToast(error)) {
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	// 判断当前网络状态
	public boolean isWifiDisconnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true when the Wi-Fi NetworkInfo reports not connected, even if another network
		// type is up.
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return !wifiNetworkInfo.isConnected();
	}
}
