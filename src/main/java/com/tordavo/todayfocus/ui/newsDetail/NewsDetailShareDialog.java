package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.view.ShareDialog;

/**
 * The article page's share sheet: the share targets of ShareDialog plus, when asked for, a
 * "collect" row that collects the article (signed-out users go to the login page).
 */
public class NewsDetailShareDialog extends ShareDialog {

	private boolean showFavor;
	private String newsId;

	public NewsDetailShareDialog(Context context, boolean showFavor) {
		super(context);
		this.showFavor = showFavor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View favorBtn = findViewById(R.id.favorBtn);
		favorBtn.setVisibility(showFavor ? View.VISIBLE : View.GONE);
		favorBtn.setOnClickListener(this);
	}

	/**
	 * @param imagePath a local image file, or null
	 * @param newsId the article that "collect" acts on
	 * @param type unused by this sheet (null from the article page)
	 */
	public void setContent(String title, String text, String imageUrl, String imagePath, String url, String newsId, String type) {
		setContent(title, text, imageUrl, imagePath, url);
		this.newsId = newsId;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.favorBtn) {
			dismiss();
			CollectUtil.collect(getContext(), newsId, 1, 1);
		} else {
			super.onClick(v);
		}
	}
}
