/*
 * Backs the tag grid by sizing each cell for three columns and showing each tag's name, its image,
 * and either a selected marker or its description. Images are loaded through Universal Image
 * Loader with rounded corners. The activity edits the list returned by getDatas directly and then
 * calls notifyDataSetChanged.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Tag;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class TagChangeAdapter extends BaseAdapter {
	private Context          context;
	private List<Tag>        list = new ArrayList<Tag>();


	/**
	 * Computed once in the constructor from the screen width: a 4:3 cell for three columns with
	 * four horizontal margins.
	 */
	private int              itemWidth, itemHeight;

	/**
	 * Kept so getView can change the loading placeholder and rebuild options for each item.
	 */
	private DisplayImageOptions.Builder builder;

	private DisplayImageOptions options;
	public TagChangeAdapter(Context context) {
		this.context = context;
		// 计算图片大小
		float horizontalMargin = context.getResources().getDimension(R.dimen.activity_horizontal_margin);
		float width = context.getResources().getDisplayMetrics().widthPixels;// 获得屏幕宽度
		// For example, width 1080 and margin 16 give (1080 - 64) / 3 = 338.67, so itemWidth is 338
		// and itemHeight is 254.
		float itemWidthFloat = (width - horizontalMargin * 4) / 3;
		itemWidth =(int) itemWidthFloat;
		itemHeight = (int) (itemWidthFloat * 3 / 4);

		// 设置图片加载配置
		builder = new DisplayImageOptions.Builder()
				// 缓存在内存中
				.cacheInMemory(true)
				// 缓存在磁盘中
				.cacheOnDisk(true)
				.considerExifParams(true)
				// 设置渐显效果
				.displayer(new FadeInBitmapDisplayer(1000, true, true, false));

		builder.showImageOnLoading(new ColorDrawable(Color.TRANSPARENT));
		builder.showImageForEmptyUri(new ColorDrawable(Color.TRANSPARENT));
		builder.showImageOnFail(new ColorDrawable(Color.TRANSPARENT));
		int corner = (int) context.getResources().getDimension(R.dimen.corner);
		// Setting the rounded displayer replaces the fade-in displayer set above, since the
		// builder holds a single displayer.
		options = builder.displayer(new RoundedBitmapDisplayer(corner)).build();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_tag_change, null);
		}
		ImageView selectedImage = ViewHolder.get(convertView, R.id.selectedImage);
		TextView nameTxt = ViewHolder.get(convertView, R.id.nameTxt);
        TextView descriptionTxt = ViewHolder.get(convertView, R.id.descriptionTxt);
        ImageView image = ViewHolder.get(convertView, R.id.image);
		// Every cell, new or recycled, gets the fixed computed size.
		convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));

		Tag item = getItem(position);
		if (item != null) {
			boolean isSelected = item.isSelected();
			// A selected tag shows the marker and hides its description; an unselected tag does
			// the reverse.
			selectedImage.setVisibility(isSelected ? View.VISIBLE : View.GONE);
			descriptionTxt.setVisibility(isSelected ? View.GONE : View.VISIBLE);
            nameTxt.setText(item.getName());
            descriptionTxt.setText(item.getDescription());
            // Using the view's current drawable as the loading placeholder keeps a recycled cell
            // showing its old image until the new one arrives. Because builder is shared, this
            // placeholder stays in it for later builds.
            builder.showImageOnLoading(image.getDrawable());
            options = builder.build();
            ImageLoader.getInstance().displayImage(item.getFiles(), image, options);
		}
		return convertView;
	}

	@Override
	public Tag getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes when tags are reordered.
		return position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	public void add(Tag tag) {
		list.add(tag);
	}
	
	public void addAll(List<Tag> list) {
		this.list.addAll(list);
	}

	/**
	 * Returns the backing list itself rather than a copy; changes made through it appear after
	 * notifyDataSetChanged.
	 */
	public List<Tag> getDatas() {
		return list;
	}
	
	/**
	 * ViewHolder快速访问View的工具类
	 * 
	 *
	 */
	public static class ViewHolder {
		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			// Child views are cached in a SparseArray stored as the row's tag, so that tag must
			// not be used for anything else; each id is found with findViewById once per row view.
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}
}
