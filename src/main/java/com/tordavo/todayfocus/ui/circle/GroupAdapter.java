/*
 * Binds each BanKuai post to a recycled item_circle_choice row. The constructor sizes the avatar
 * options and the thumbnail squares once from the screen. getView then fills the text fields and
 * picks one of three picture layouts by how many picture URLs the post has.
 */
package com.tordavo.todayfocus.ui.circle;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.BanKuai;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Post rows of a group (item_circle_choice): author, level, title, text, pictures, time, clicks
 * and comments. No pictures hides both picture areas, one is shown large, more show up to three
 * thumbnails.
 */
public class GroupAdapter extends MyArrayAdapter<BanKuai> {

	private DisplayImageOptions options, optionsRound;
	private LinearLayout.LayoutParams thumbParams;

	public GroupAdapter(Context context) {
		super(context);
		// The avatar dimension sets the rounding of the round avatar options, so avatars and
		// thumbnails use separate options.
		int avatarWidth = (int) context.getResources().getDimension(R.dimen.avatar_width);
		optionsRound = CommonUtil.getRoundedImageBuilder(avatarWidth).build();
		options = CommonUtil.getImageBuilder().build();
		// Three thumbnails share the width left after 40dp of margins.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example, a screen 1080 px wide at density 3 gives (1080 - 120) / 3 = 320 px per
		// side.
		int side = (int) ((dm.widthPixels - 40 * dm.density) / 3);
		thumbParams = new LinearLayout.LayoutParams(side, side);
		// 10dp of gap, rounded to the nearest pixel: 30 px at density 3.
		thumbParams.rightMargin = (int) (10 * dm.density + 0.5f);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_choice, parent, false);
		}
		BanKuai banKuai = getItem(position);
		ImageView icon = ViewHolder.get(convertView, R.id.circle_choice_icon);
		TextView name = ViewHolder.get(convertView, R.id.circle_choice_name);
		TextView level = ViewHolder.get(convertView, R.id.circle_choice_level);
		TextView from = ViewHolder.get(convertView, R.id.circle_choice_from);
		TextView title = ViewHolder.get(convertView, R.id.circle_choice_title);
		ImageView pic = ViewHolder.get(convertView, R.id.circle_choice_pic);
		View picMore = ViewHolder.get(convertView, R.id.circle_choice_pic_more);
		TextView dsc = ViewHolder.get(convertView, R.id.circle_choice_dsc);
		TextView time = ViewHolder.get(convertView, R.id.circle_choice_time);
		TextView click = ViewHolder.get(convertView, R.id.circle_choice_click);
		TextView comments = ViewHolder.get(convertView, R.id.circle_choice_comments);
		// The arrow from the shared row layout is always hidden in this list.
		ViewHolder.get(convertView, R.id.circle_choice_arrow).setVisibility(View.GONE);

		ImageLoader.getInstance().displayImage(banKuai.getPic(), icon, optionsRound);
		name.setText(banKuai.getAuthor_name());
		level.setText("LV" + banKuai.getAuthor_dengji());
		from.setText("来自" + banKuai.getGroup_name());
		title.setText(banKuai.getName());
		String[] pics = banKuai.getPics();
		// A null or empty array hides both picture areas, so a recycled row shows no pictures from
		// an earlier post.
		if (pics == null || pics.length == 0) {
			pic.setVisibility(View.GONE);
			picMore.setVisibility(View.GONE);
		} else if (pics.length == 1) {
			pic.setVisibility(View.VISIBLE);
			picMore.setVisibility(View.GONE);
			ImageLoader.getInstance().displayImage(pics[0], pic, options);
		} else {
			pic.setVisibility(View.GONE);
			picMore.setVisibility(View.VISIBLE);
			int[] ids = new int[] { R.id.circle_choice_pic1, R.id.circle_choice_pic2, R.id.circle_choice_pic3 };
			for (int i = 0; i < ids.length; i++) {
				ImageView thumb = ViewHolder.get(convertView, ids[i]);
				if (i < pics.length) {
					thumb.setVisibility(View.VISIBLE);
					// All thumbnails share one LayoutParams instance with the size worked out in
					// the constructor.
					thumb.setLayoutParams(thumbParams);
					ImageLoader.getInstance().displayImage(pics[i], thumb, options);
				} else {
					thumb.setVisibility(View.GONE);
				}
			}
		}
		dsc.setText(banKuai.getDescription());
		time.setText(banKuai.getTime());
		click.setText(banKuai.getCount_click());
		// The comment count is joined to a fixed suffix, so a count of 5 reads "5 评论".
		comments.setText(banKuai.getCount_comment() + " 评论");
		return convertView;
	}
}
