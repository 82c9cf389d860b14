/*
 * Supplies one fragment per category to a view pager and the category names as tab titles.
 * Position 0 always gets a ChoiceFragment, and every other position gets a NewsFragment whose
 * arguments carry the position and the category id. Fragments are created once per position and
 * then reused.
 */
package com.tordavo.todayfocus.ui.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.tordavo.todayfocus.model.Category;

import java.util.List;

/**
 * TabPageIndicator适配器
 *
 */
public class TabPageIndicatorAdapter extends FragmentPagerAdapter {
	private List<Category> categories;
	private int selectedPosition;
	/**
	 * Fragments cached by position; setData does not clear it, so cached fragments keep the
	 * arguments they were built with.
	 */
	private SparseArray<Fragment> sparseArray = new SparseArray<Fragment>();
	
	public TabPageIndicatorAdapter(FragmentManager fm, List<Category> categories) {
		super(fm);
		this.categories = categories;
	}
	
	public void setData(List<Category> categories) {
		this.categories = categories;
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = sparseArray.get(position);
		// 缓存中没有，则创建
		if (fragment == null) {
			if (position == 0) { // 第一个为精选
				fragment = new ChoiceFragment();
				sparseArray.put(position, fragment);
			} else { // 其他为一般栏目
				Bundle bundle = new Bundle();
				bundle.putInt(NewsFragment.POSITION, position);
				// The category id must be a numeric string, since parseInt throws
				// NumberFormatException otherwise.
				bundle.putInt(NewsFragment.ID, Integer.parseInt(categories.get(position).getId()));
				fragment = new NewsFragment();
				fragment.setArguments(bundle);
				sparseArray.put(position, fragment);
			}

		}
		return fragment;
	}

	public void setSelectedItem(int position) {
		this.selectedPosition = position;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The modulo wraps out-of-range positions: with 5 categories, position 7 shows the name at
		// index 2.
		return categories.get(position % categories.size()).getName();
	}

	@Override
	public int getCount() {
		return categories.size();
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE reports every page as changed, so the pager re-creates its pages after
		// each notifyDataSetChanged.
		return POSITION_NONE;
	};
}
