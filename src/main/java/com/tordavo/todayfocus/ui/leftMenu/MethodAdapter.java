/*
 * Fills the rows of the method list from Method items. getView inflates item_method when there is
 * no view to reuse, finds its thumbnail and two text views through MyArrayAdapter.ViewHolder, and
 * binds the thumb URL, title and description.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Method;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Rows of the method list: thumbnail, title and description.
 * Resource id 0 goes to the superclass because getView inflates its own row layout.
 */
public class MethodAdapter extends ArrayAdapter<Method> {

	/**
	 * One set of image options per adapter, shared by every row.
	 */
	private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

	public MethodAdapter(Context context) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_method, parent, false);
		}
		ImageView image = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
		TextView descriptionTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.descriptionTxt);

		Method method = getItem(position);
		// Calling displayImage on a reused row view makes Universal Image Loader drop the earlier
		// load for that view, so a scrolled row does not show the previous item's picture.
		ImageLoader.getInstance().displayImage(method.getThumb(), image, options);
		titleTxt.setText(method.getTitle());
		descriptionTxt.setText(method.getDescription());
		return convertView;
	}
}
