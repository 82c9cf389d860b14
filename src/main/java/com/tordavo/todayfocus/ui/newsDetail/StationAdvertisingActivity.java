/*
 * Shows an advertisement page, taken from the News passed as the "news" intent extra, in a WebView
 * with JavaScript and DOM storage enabled. The back button finishes the activity, and the more
 * button opens StationAdvertisingDialog. For a logged-in user and an https ad URL, the user's
 * token is appended as a query parameter once in initView and reused on each reload. Sharing and
 * opening the page in another app use the ad URL without the token.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.view.ShareDialog;

public class StationAdvertisingActivity extends Activity implements View.OnClickListener{
	private ImageView stationadvertising_back;
	private  ImageView stationadvertising_more;
	private TextView stationadvertising_title;
	private WebView stationadvertising_wbcontent;
	private StationAdvertisingDialog stationAdvertisingDialog;
	String token = "";
	private News news;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stationadvertising);
		// initView reads news without a null check, so the activity needs this extra to start.
		news = (News) getIntent().getSerializableExtra("news");
		initView();
	}
	
 
	@SuppressLint("SetJavaScriptEnabled")
	public void initView(){
		stationadvertising_title = (TextView) findViewById(R.id.stationadvertising_title);
		stationadvertising_title.setText(news.getAdtitle());
		stationadvertising_back = (ImageView) findViewById(R.id.stationadvertising_back);
		stationadvertising_back.setOnClickListener(this);
		stationadvertising_more = (ImageView) findViewById(R.id.stationadvertising_more);
		stationadvertising_more.setOnClickListener(this);
		stationadvertising_wbcontent = (WebView) findViewById(R.id.stationadvertising_wbcontent);
		
		User user = MyApplication.getInstance().getUser_2();
		if (user != null && news.getAdUrl().startsWith("https://")) { // never in clear text
			// The separator depends on whether the URL already has a query: "…/ad?id=5" gets
			// "&token=…", while "…/ad" gets "?token=…". In every other case token stays empty and
			// the plain URL loads.
			if (news.getAdUrl().contains("?")) {
				token = "&token=" + user.getToken();
			}else {
				token = "?token=" + user.getToken();
			}
		}
		WebSettings settings = stationadvertising_wbcontent.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		stationadvertising_wbcontent.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {
				// Loading each followed link in this same view and returning true keeps navigation
				// inside the activity instead of handing it to a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		});
		stationadvertising_wbcontent.loadUrl(news.getAdUrl()+token);
		
		stationAdvertisingDialog = new StationAdvertisingDialog(this);
		stationAdvertisingDialog.setOnButtonClickListener(new StationAdvertisingDialog.OnButtonClickListener() {
			 
			@Override
			public void onClick(int pos) {
				// The dialog is closed before acting. pos is the option picked: 0 reloads the ad
				// with the token, 1 opens a share dialog with the ad title, image and bare URL,
				// and 2 hands the bare URL to whatever app handles ACTION_VIEW.
				stationAdvertisingDialog.dismiss();
				switch (pos){
				case 0:
					stationadvertising_wbcontent.loadUrl(news.getAdUrl()+token);
					break;
				case 1:
					ShareDialog sharedialog = new ShareDialog(StationAdvertisingActivity.this);
					String detailURL = news.getAdUrl();
					String imageUrl = news.getAdImg();
					sharedialog.setContent(news.getAdtitle(), "", imageUrl, null, detailURL);
					sharedialog.show();
					break;
				case 2:
					Uri uri = Uri.parse(news.getAdUrl());
					Intent it = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(it);
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.stationadvertising_back:
			this.finish();
			break;
		case R.id.stationadvertising_more:
			stationAdvertisingDialog.show();
			break;

		}
		
	}
}
