package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Video;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of the video list: the cover with a play mark, the title, the time and the click count.
 * Resource id 0 goes to the superclass because getView inflates its own row layout.
 */
public class VideoAdapter extends ArrayAdapter<Video> {

	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

	public VideoAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_video, parent, false);
		}
		bindMediaRow(convertView, getItem(position), options, true);
		return convertView;
	}

	/**
	 * Fills an item_video row; the picture list uses the same row without the play mark.
	 */
	static void bindMediaRow(View row, Video video, DisplayImageOptions options, boolean showPlay) {
		ImageView videoBg = MyArrayAdapter.ViewHolder.get(row, R.id.videoBg);
		View playLayout = MyArrayAdapter.ViewHolder.get(row, R.id.playLayout);
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(row, R.id.titleTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(row, R.id.timeTxt);
		TextView clickCount = MyArrayAdapter.ViewHolder.get(row, R.id.clickCount);

		ImageLoader.getInstance().displayImage(video.getThumb(), videoBg, options);
		playLayout.setVisibility(showPlay ? View.VISIBLE : View.GONE);
		titleTxt.setText(video.getTitle());
		timeTxt.setText(video.getTime());
		// A bare int would be taken as a string resource id.
		clickCount.setText(video.getClick() + "");
	}
}
