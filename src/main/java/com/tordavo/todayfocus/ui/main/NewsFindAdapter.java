package com.tordavo.todayfocus.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Tag;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Cells of the discover grid: each tag's picture and name. The synthetic tag with id -1, which
 * the fragment always adds last, is drawn as the "more" cell that opens tag editing.
 * Resource id 0 goes to the superclass because getView inflates its own cell layout.
 */
public class NewsFindAdapter extends ArrayAdapter<Tag> {

	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

	public NewsFindAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_news_find, parent, false);
		}
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);

		Tag tag = getItem(position);
		if (tag.getId() == -1) {
			ImageLoader.getInstance().cancelDisplayTask(image);
			image.setImageResource(R.drawable.rest_tag_more);
			nameTxt.setText(R.string.rest_tag_more);
		} else {
			ImageLoader.getInstance().displayImage(tag.getFiles(), image, options);
			nameTxt.setText(tag.getName());
		}
		return convertView;
	}
}
