/*
 * Renders each Game as a row from item_my_game, with a picture, title, address, name and a
 * labelled time. The picture size is worked out once in the constructor, from the screen width
 * less 10dp on each side at a 2.2:1 ratio, and applied again on every bind. The picture itself is
 * loaded through Universal Image Loader.
 */
package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Game;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MyGameAdapter extends ArrayAdapter<Game> {

	private Context context;
	private DisplayImageOptions options;
	private int imageWidth;
	private int imageHeight;
	
	public MyGameAdapter(Context context) {
		// Resource id 0 is passed because getView is overridden and inflates its own row layout.
		super(context, 0);
		this.context = context;
		options = CommonUtil.getImageBuilder().build();
		
		DisplayMetrics display = context.getResources().getDisplayMetrics();
		// Density scales the 10dp margin on each side: at 1080px wide and density 3, the width is
		// 1080 - 60 = 1020px, and the height is 1020 / 2.2 = 463.6, truncated to 463px.
		imageWidth = (int) (display.widthPixels-display.density*10*2);
		imageHeight = (int) (imageWidth/2.2);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			// A row is inflated only when the list has no recycled view to hand back.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_game, null);
		}
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		// The size is set on every bind so recycled rows keep it; RelativeLayout params mean the
		// image's parent in item_my_game is expected to be a RelativeLayout.
		image.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageHeight));
		
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
		TextView addressTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.addressTxt);
		TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		
		Game data = getItem(position);
		// For a null item the row's views keep whatever they already showed.
		if (data != null) {
			ImageLoader.getInstance().displayImage(data.getAct_pic(), image, options);
			titleTxt.setText(data.getAct_name());
			addressTxt.setText(data.getAct_address());
			nameTxt.setText(data.getRealname());
			timeTxt.setText("活动时间："+data.getAct_time());
		}
		
		return convertView;
	}

	private int fragmentPosition;
	
	/**
	 * MyGameFragment calls this right after constructing the adapter, passing its tab index.
	 */
	public void setFragmentPosition(int fragmentPosition){
		this.fragmentPosition = fragmentPosition;
	}
}
