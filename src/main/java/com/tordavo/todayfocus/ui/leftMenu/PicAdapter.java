package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Video;
import com.tordavo.todayfocus.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Rows of the picture list (category/media, type "picture"): the gallery cover, title, time and
 * click count, in the video row without its play mark.
 * Resource id 0 goes to the superclass because getView inflates its own row layout.
 */
public class PicAdapter extends ArrayAdapter<Video> {

	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

	public PicAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_video, parent, false);
		}
		VideoAdapter.bindMediaRow(convertView, getItem(position), options, false);
		return convertView;
	}
}
