/*
 * Binds OtherAritcle items to rows of item_long_article. The resource id 0 is passed to the
 * superclass because getView inflates the row itself. Image options are built once in the
 * constructor and reused for every thumbnail. Rows are recycled through convertView, with child
 * views fetched via MyArrayAdapter.ViewHolder.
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
import com.tordavo.todayfocus.model.OtherAritcle;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class LongArticleAdapter extends ArrayAdapter<OtherAritcle> {

	private Context context;
	private DisplayImageOptions options;

	public LongArticleAdapter(Context context) {
		super(context, 0);
		this.context = context;
		options = CommonUtil.getImageBuilder().build();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_long_article,null);
		}
		ImageView iv = MyArrayAdapter.ViewHolder.get(convertView, R.id.image);
		TextView authorTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.authorTxt);
		TextView glassTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.glassTxt);
		TextView contentTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);
		OtherAritcle data = getItem(position);
		if(data != null){
			ImageLoader.getInstance().displayImage(data.getThumb(), iv,options);
			OtherAritcle.From from = data.getFrom();
			// With no "from" the author is set to empty text, so a recycled row does not keep an
			// earlier author.
			if(from!=null){
				authorTxt.setText(from.getAuthor());
			}else{
				authorTxt.setText(""); // not a recycled row's author
			}
			// Concatenating with an empty string turns the count into text before display.
			glassTxt.setText(data.getClick()+"");
			contentTxt.setText(data.getTitle());
		}
		return convertView;
	}
	
	
}
