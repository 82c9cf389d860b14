package com.tordavo.todayfocus.view.slidingMenu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import com.tordavo.todayfocus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A side menu over an activity. attachToActivity puts this layout between the window's decor view
 * and the activity's content; the menu panel (its view given by setMenuView) then slides in from
 * the left over the content, with a shade over the rest that closes the menu when touched.
 * <p>
 * Besides openMenu, a rightward swipe on the content opens the menu, unless it starts on a page
 * of a ViewPager that can still turn back, or on an ignored view (addIgnoredView) while the owner's
 * tabs (setItemCount/setItemPosition) are past the first one.
 */
public class ResideMenu extends FrameLayout {

	/** The only side the menu opens on. */
	public static final int DIRECTION_LEFT = 0;

	private static final long ANIMATION_MILLIS = 250;

	private final View shade;
	private final FrameLayout menuHolder;
	private final List<View> ignoredViews = new ArrayList<View>();
	private boolean opened;
	private int itemCount;
	private int itemPosition;

	private final int touchSlop;
	private final int openDistance;
	private float downX;
	private float downY;
	private boolean swipeTracking;

	public ResideMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		openDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());

		shade = new View(context);
		shade.setBackgroundColor(getResources().getColor(R.color.reside_menu_shade));
		shade.setVisibility(View.GONE);
		shade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeMenu();
			}
		});

		menuHolder = new FrameLayout(context);
		menuHolder.setBackgroundColor(getResources().getColor(R.color.reside_menu_bg));
		// Touches on the panel stay in the panel.
		menuHolder.setClickable(true);
		menuHolder.setVisibility(View.GONE);
	}

	/** Wraps the activity's content; call once, after the activity's setContentView. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeViewAt(0);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		int menuWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.75f);
		addView(menuHolder, new LayoutParams(menuWidth, LayoutParams.MATCH_PARENT, Gravity.LEFT));
		decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The view shown in the menu panel. */
	public void setMenuView(View view) {
		menuHolder.removeAllViews();
		menuHolder.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void openMenu(int direction) {
		if (opened) {
			return;
		}
		opened = true;
		swipeTracking = false;
		shade.setVisibility(View.VISIBLE);
		menuHolder.setVisibility(View.VISIBLE);
		AlphaAnimation fade = new AlphaAnimation(0f, 1f);
		fade.setDuration(ANIMATION_MILLIS);
		shade.startAnimation(fade);
		TranslateAnimation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
		slide.setDuration(ANIMATION_MILLIS);
		menuHolder.startAnimation(slide);
	}

	public void closeMenu() {
		if (!opened) {
			return;
		}
		opened = false;
		shade.clearAnimation();
		menuHolder.clearAnimation();
		shade.setVisibility(View.GONE);
		menuHolder.setVisibility(View.GONE);
	}

	public boolean isOpened() {
		return opened;
	}

	/** Swipes starting on this view are left to it (see the class comment). */
	public void addIgnoredView(View view) {
		if (view != null && !ignoredViews.contains(view)) {
			ignoredViews.add(view);
		}
	}

	/** The number of tabs of the page that owns the ignored views. */
	public void setItemCount(int itemCount) {
		this.itemCount = itemCount;
	}

	/** The tab now shown by the page that owns the ignored views. */
	public void setItemPosition(int itemPosition) {
		this.itemPosition = itemPosition;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (opened) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swipeTracking = canSwipeFrom((int) ev.getRawX(), (int) ev.getRawY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (swipeTracking) {
				float dx = ev.getX() - downX;
				float dy = Math.abs(ev.getY() - downY);
				if (dx > touchSlop && dx > dy) {
					return true;
				}
				if (dy > touchSlop && dy > dx) {
					swipeTracking = false;
				}
			}
			break;
		default:
			swipeTracking = false;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (opened) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Nothing under the finger took the touch: follow it here if it may open the menu.
			return swipeTracking;
		case MotionEvent.ACTION_MOVE:
			if (swipeTracking && ev.getX() - downX > openDistance) {
				openMenu(DIRECTION_LEFT);
			}
			return true;
		default:
			swipeTracking = false;
			return true;
		}
	}

	private boolean canSwipeFrom(int rawX, int rawY) {
		for (View view : ignoredViews) {
			if (view.isShown() && isUnder(view, rawX, rawY)) {
				return itemPosition == 0 || itemCount <= 1;
			}
		}
		return !pagerCanTurnBack(this, rawX, rawY);
	}

	private boolean pagerCanTurnBack(View view, int rawX, int rawY) {
		if (view == menuHolder || view == shade || !view.isShown() || !isUnder(view, rawX, rawY)) {
			return false;
		}
		if (view instanceof ViewPager && ((ViewPager) view).getCurrentItem() > 0) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (pagerCanTurnBack(group.getChildAt(i), rawX, rawY)) {
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isUnder(View view, int rawX, int rawY) {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return rawX >= location[0] && rawX < location[0] + view.getWidth()
				&& rawY >= location[1] && rawY < location[1] + view.getHeight();
	}
}
