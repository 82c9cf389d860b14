package com.tordavo.todayfocus.ui;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.circle.CircleActivity;
import com.tordavo.todayfocus.ui.leftMenu.LeftMenuLayout;
import com.tordavo.todayfocus.util.update.VersionUpdate;
import com.tordavo.todayfocus.view.slidingMenu.ResideMenu;

/**
 * The main screen: hosts IndexActivity (news tabs) and CircleActivity (the circle) as pages,
 * switched by the bottom tabs, and owns the side menu (ResideMenu with a LeftMenuLayout) that the
 * pages reach through getParent().
 */
@SuppressWarnings("deprecation")
public class MainActivity extends ActivityGroup implements RadioGroup.OnCheckedChangeListener {

	/** True while the main screen exists; detail pages opened from elsewhere fall back to the splash when it is false. */
	public static boolean hasStart;

	private static final String PAGE_INDEX = "index";
	private static final String PAGE_CIRCLE = "circle";

	private ResideMenu resideMenu;
	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		hasStart = true;
		container = (FrameLayout) findViewById(R.id.mainContainer);
		// The menu must exist before a page is started: the pages ask for it in onCreate.
		resideMenu = new ResideMenu(this);
		resideMenu.attachToActivity(this);
		showPage(PAGE_INDEX, IndexActivity.class);
		// LeftMenuLayout needs a BaseActivity as its context (it shows server messages through it).
		resideMenu.setMenuView(new LeftMenuLayout(getLocalActivityManager().getActivity(PAGE_INDEX)));
		((RadioGroup) findViewById(R.id.radioGroup1)).setOnCheckedChangeListener(this);
		if (VersionUpdate.shouldUpdate(this)) VersionUpdate.checkUpdate(this);
	}

	public ResideMenu getResideMenu() {
		return resideMenu;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		resideMenu.closeMenu();
		if (checkedId == R.id.groupRadioBtn) {
			showPage(PAGE_CIRCLE, CircleActivity.class);
		} else {
			showPage(PAGE_INDEX, IndexActivity.class);
		}
	}

	/** Starts the page once (later calls bring the same one back) and shows it in the container. */
	private void showPage(String id, Class<?> pageClass) {
		View page = getLocalActivityManager().startActivity(id, new Intent(this, pageClass)).getDecorView();
		container.removeAllViews();
		container.addView(page, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onDestroy() {
		hasStart = false;
		super.onDestroy();
	}
}
