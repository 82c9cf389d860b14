/*
 * Shows a URL in a WebView with JavaScript and DOM storage on, and closes at once when the "url"
 * extra is empty. The WebViewClient keeps every navigation inside the view. The WebChromeClient
 * drives the progress bar and the title text. onBackPressed walks the WebView's history before
 * leaving.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.BaseActivity;

/**
 * The article's original web page. Extra: "url". Links open inside the page; back goes back in
 * the page's history first.
 */
public class SourceWebActivity extends BaseActivity {

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_source_web);
		String url = getIntent().getStringExtra("url");
		// Returning here leaves webView null, which is why onBackPressed checks for null.
		if (TextUtils.isEmpty(url)) {
			finish();
			return;
		}
		final TextView titleTxt = (TextView) findViewById(R.id.titleTxt);
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		webView = (WebView) findViewById(R.id.webView1);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading in the same view and returning true keeps link taps from being handed to
				// another app.
				view.loadUrl(url);
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again for the next page load.
				progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// Empty titles are skipped, so the last known title stays.
				if (!TextUtils.isEmpty(title)) {
					titleTxt.setText(title);
				}
			}
		});
		webView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
