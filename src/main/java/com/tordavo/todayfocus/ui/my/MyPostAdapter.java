package com.tordavo.todayfocus.ui.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Post;
import com.tordavo.todayfocus.util.MyArrayAdapter;

/**
 * Rows of "my posts" (or another user's posts): title, text, time and comment count. The rows
 * look the same whoever's posts they are, so the user id is not needed for drawing.
 * Resource id 0 goes to the superclass because getView inflates its own row layout.
 */
public class MyPostAdapter extends ArrayAdapter<Post> {

	public MyPostAdapter(Context context, String userId) {
		super(context, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_my_post, parent, false);
		}
		TextView titleTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
		TextView contentTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);
		TextView timeTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.timeTxt);
		TextView commentCountTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.commentCountTxt);

		Post post = getItem(position);
		titleTxt.setText(post.getName());
		contentTxt.setText(post.getDescription());
		timeTxt.setText(post.getTime());
		commentCountTxt.setText(post.getCount_comment() == null ? "0" : post.getCount_comment());
		return convertView;
	}
}
