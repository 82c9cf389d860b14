/*
 * Binds NewsList items to a horizontal news row. It reuses the recycled row or inflates a new one,
 * then looks up the picture, source, click-count and title views. The thumbnail is loaded through
 * the shared ImageLoader with display options built once per adapter, and the three text views are
 * filled from the item. Items live in the ArrayAdapter's own store and are added by whoever owns
 * the adapter.
 */
package com.tordavo.todayfocus.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.NewsList;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChildTypeAdapter extends ArrayAdapter<NewsList> {

	/**
	 * Built once per adapter instance and reused for every row's thumbnail request.
	 */
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

	public ChildTypeAdapter(Context context) {
		// No layout resource is passed because getView below inflates its own row layout.
		super(context, 0);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when no recycled row is offered. A recycled row already has the same child
		// ids, so the lookups below work for both cases.
		if (convertView == null)
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_news_normal_horizontal, null);
		NewsList data = getItem(position);
		ImageView item_news_normal_pic = MyArrayAdapter.ViewHolder.get(
				convertView, R.id.pic);
		TextView item_news_normal_from = MyArrayAdapter.ViewHolder.get(
				convertView, R.id.from);
		TextView item_news_normal_clickCount = MyArrayAdapter.ViewHolder.get(
				convertView, R.id.clickCount);
		TextView item_news_normal_titleTxt = MyArrayAdapter.ViewHolder.get(
				convertView, R.id.titleTxt);

		ImageLoader.getInstance().displayImage(data.getThumb(),
				item_news_normal_pic, options);

		item_news_normal_titleTxt.setText(data.getTitle());
		item_news_normal_from.setText(data.getName());
		// Appending "" turns the click value into text, so setText does not read a number as a
		// string resource id.
		item_news_normal_clickCount.setText(data.getClick() + "");

		return convertView;
	}
}
