package com.tordavo.todayfocus.ui.circle;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.tordavo.todayfocus.model.CircleTap;

import java.util.List;

/**
 * Pages of the circle tab: one CircleListFragment a CircleTap, in the mode of the tab's id (a board,
 * -1 the followed feed, -2 the events).
 */
public class CircleTabAdapter extends FragmentPagerAdapter {

	private List<CircleTap> circleTaps;

	public CircleTabAdapter(FragmentManager fm, List<CircleTap> circleTaps) {
		super(fm);
		this.circleTaps = circleTaps;
	}

	public void setData(List<CircleTap> circleTaps) {
		this.circleTaps = circleTaps;
	}

	@Override
	public Fragment getItem(int position) {
		Bundle bundle = new Bundle();
		bundle.putString(CircleListFragment.BANKUAI_ID, circleTaps.get(position).getId());
		CircleListFragment fragment = new CircleListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return circleTaps.get(position).getName();
	}

	@Override
	public int getCount() {
		return circleTaps.size();
	}
}
