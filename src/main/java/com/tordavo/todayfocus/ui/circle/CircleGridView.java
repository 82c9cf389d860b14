package com.tordavo.todayfocus.ui.circle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Group;
import com.tordavo.todayfocus.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of groups (icon and name) that sits inside a list row. It measures all its rows, so it
 * never scrolls by itself. Cell i shows groups.get(i), so a click position indexes the list given
 * to setData.
 */
public class CircleGridView extends GridView {

	private GroupGridAdapter gridAdapter;

	public CircleGridView(Context context) {
		super(context);
		init();
	}

	public CircleGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		gridAdapter = new GroupGridAdapter();
		setAdapter(gridAdapter);
	}

	/**
	 * Shows the given groups; null shows none.
	 */
	public void setData(List<Group> groups) {
		gridAdapter.groups = groups == null ? new ArrayList<Group>() : groups;
		gridAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Full height: as tall as all its rows need.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	private class GroupGridAdapter extends BaseAdapter {

		private List<Group> groups = new ArrayList<Group>();
		private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Group getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_circle_grid, parent, false);
			}
			ImageView icon = (ImageView) convertView.findViewById(R.id.circle_grid_icon);
			TextView name = (TextView) convertView.findViewById(R.id.circle_grid_name);
			Group group = getItem(position);
			ImageLoader.getInstance().displayImage(group.getPic(), icon, options);
			name.setText(group.getName());
			return convertView;
		}
	}
}
