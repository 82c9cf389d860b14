/*
 * Binds each Circle to a recycled item_circle_main row: its picture through the shared
 * ImageLoader, and its name and description as text.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Circle;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Topic rows (item_circle_main): icon, name and description of each Circle.
 */
public class CircleMainAdapter extends MyArrayAdapter<Circle> {

	private DisplayImageOptions options;

	public CircleMainAdapter(Context context) {
		super(context);
		// Display options are built once per adapter and reused for every row's icon.
		options = CommonUtil.getImageBuilder().build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; all three views are set again below, so nothing from its
		// earlier item is left showing.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_main, parent, false);
		}
		Circle circle = getItem(position);
		ImageView icon = ViewHolder.get(convertView, R.id.circle_icon);
		TextView name = ViewHolder.get(convertView, R.id.circle_name);
		TextView dsc = ViewHolder.get(convertView, R.id.circle_dsc);
		ImageLoader.getInstance().displayImage(circle.getPic(), icon, options);
		name.setText(circle.getName());
		dsc.setText(circle.getDescription());
		return convertView;
	}
}
