/*
 * Binds OtherAritcle items to rows built from the item_news_normal_horizontal layout. getView
 * reuses a recycled row when one is passed in and looks up its four child views through
 * MyArrayAdapter.ViewHolder.get. It then fills them from the item at that position: thumbnail
 * image, title, author and click count.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherAritcle;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ChartAdapter extends ArrayAdapter<OtherAritcle>{
	/**
	 * This is built once per adapter and passed to every image load in getView.
	 */
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

	public ChartAdapter(Context context) {
		// getView is overridden and inflates its own layout, so the 0 resource id is not used for
		// list rows.
		super(context, 0);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_news_normal_horizontal, null);
		}
		OtherAritcle otherAritcle = getItem(position);
		ImageView item_news_normal_pic = MyArrayAdapter.ViewHolder.get(convertView, R.id.pic);
		TextView item_news_normal_from = MyArrayAdapter.ViewHolder.get(convertView, R.id.from);
		TextView item_news_normal_clickCount = MyArrayAdapter.ViewHolder.get(convertView, R.id.clickCount);
		TextView item_news_normal_titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
	
		ImageLoader.getInstance().displayImage(otherAritcle.getThumb(), item_news_normal_pic, this.options);
		item_news_normal_titleTxt.setText(otherAritcle.getTitle());
		item_news_normal_from.setText(otherAritcle.getFrom().getAuthor());
		// Appending an empty string makes the value a String, so setText does not treat the count
		// as a string resource id.
		item_news_normal_clickCount.setText(otherAritcle.getClick()+"");
		return convertView;
	}

}
