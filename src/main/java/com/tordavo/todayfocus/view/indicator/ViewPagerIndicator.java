/*
 * Keeps a row of title tabs, an underline and a bound ViewPager in step through the shared
 * currentItem and linePosition. A tab click goes through setCurrentItem, which turns the pager.
 * The pager's events come back through the listener installed by setViewPager, which recolours the
 * tabs, moves the underline, scrolls the strip, and then passes each event on to the owner's
 * PageChangeListener. onMeasure derives the tab width from the strip width, and scrollToTab and
 * dispatchDraw use that width to place the scroll and the underline.
 */
package com.tordavo.todayfocus.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A strip of tab titles bound to a ViewPager. A given number of tabs share the strip's width; when
 * there are more, the strip scrolls along with the pager. The selected tab gets the selected text
 * colour and size and an underline; a tab click turns the pager to it. Page events are passed on to
 * the PageChangeListener.
 */
public class ViewPagerIndicator extends LinearLayout {

	public interface PageChangeListener {
		void onPageSelected(int position);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageScrollStateChanged(int state);
	}

	/**
	 * Number of tabs that fill the width; having more tabs than this makes the strip scroll.
	 */
	private int visibleCount = 4;
	private int tabWidth;
	private int textColorNormal = 0xff515151;
	private int textColorSelected = 0xffd93636;
	private int textSizeNormal = 16;
	private int textSizeSelected = 16;
	private int currentItem;
	/**
	 * Current page plus swipe fraction, in tab widths: 1.5 puts the underline halfway between tabs
	 * 1 and 2.
	 */
	private float linePosition;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int lineHeight;

	private ViewPager viewPager;
	private PageChangeListener listener;

	public ViewPagerIndicator(Context context) {
		super(context);
		init();
	}

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		lineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
	}

	public void setTabItemTitles(List<String> titles) {
		removeAllViews();
		if (titles == null) {
			return;
		}
		for (int i = 0; i < titles.size(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine(true);
			tab.setText(titles.get(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(position);
				}
			});
			// Before the first measure tabWidth is 0, so the tabs wrap their text until onMeasure
			// gives them the fixed width.
			addView(tab, new LinearLayout.LayoutParams(tabWidth > 0 ? tabWidth : LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
		}
		// A selection past the end of the new list falls back to the first tab.
		if (currentItem >= titles.size()) {
			currentItem = 0;
		}
		highlight();
		scrollToTab(currentItem, 0);
	}

	public void setCurrentItem(int position) {
		// Turns the pager only when the position exists in its adapter and differs from the
		// current page.
		if (viewPager != null && viewPager.getAdapter() != null && position < viewPager.getAdapter().getCount()
				&& viewPager.getCurrentItem() != position) {
			// The pager's page event brings the strip along.
			viewPager.setCurrentItem(position);
		}
		// Set even when the pager was not turned, so the tab still shows as selected.
		currentItem = position;
		highlight();
		scrollToTab(position, 0);
	}

	/** Text sizes in sp for the other tabs and the selected one. */
	public void setItemTextSize(int normal, int selected) {
		textSizeNormal = normal;
		textSizeSelected = selected;
		highlight();
	}

	public void setItemTextColor(int normal, int selected) {
		textColorNormal = normal;
		textColorSelected = selected;
		highlight();
	}

	/** How many tabs share the strip's width. */
	public void setItemCount(int count) {
		if (count > 0) {
			visibleCount = count;
			requestLayout();
		}
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// setOnPageChangeListener holds a single listener, so the owner gets page events only
		// through this class's PageChangeListener.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentItem = position;
				highlight();
				scrollToTab(position, 0);
				if (listener != null) {
					listener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Follows the finger: position 2 with offset 0.5 puts the underline and the scroll
				// halfway to tab 3.
				scrollToTab(position, positionOffset);
				if (listener != null) {
					listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (listener != null) {
					listener.onPageScrollStateChanged(state);
				}
			}
		});
		currentItem = pager.getCurrentItem();
		highlight();
	}

	public void setOnPageChangeListener(PageChangeListener listener) {
		this.listener = listener;
	}

	private void highlight() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof TextView) {
				TextView tab = (TextView) child;
				boolean selected = i == currentItem;
				tab.setTextColor(selected ? textColorSelected : textColorNormal);
				tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, selected ? textSizeSelected : textSizeNormal);
			}
		}
	}

	/** Moves the underline to the page being shown and keeps it inside the visible part. */
	private void scrollToTab(int position, float offset) {
		linePosition = position + offset;
		int count = getChildCount();
		if (tabWidth > 0 && count > visibleCount) {
			// Keeps the underlined tab in the second-to-last visible slot, clamped to the strip's
			// ends. Example: with 6 tabs, 4 visible and 100 px each, max is 200. Position 3
			// scrolls to 100 and shows tabs 1 to 4, positions 0 to 2 stay at 0, and position 5
			// stops at 200.
			int max = (count - visibleCount) * tabWidth;
			int x = (int) ((linePosition - (visibleCount - 2)) * tabWidth);
			scrollTo(Math.max(0, Math.min(max, x)), 0);
		} else {
			scrollTo(0, 0);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		if (width > 0) {
			// Integer division: 1080 px over 4 tabs gives 270 each. With no usable width the
			// previous tabWidth is kept.
			tabWidth = width / visibleCount;
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).getLayoutParams().width = tabWidth;
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-applied after layout because tabWidth may have just changed and the scroll is set in
		// pixels.
		scrollToTab(currentItem, 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Drawn after the children so the bar lies over the tabs, lineHeight tall along the
		// bottom, in the selected text colour. The canvas is already shifted by the scroll, so the
		// bar moves with its tab.
		if (getChildCount() > 0 && tabWidth > 0) {
			linePaint.setColor(textColorSelected);
			float left = getPaddingLeft() + linePosition * tabWidth;
			canvas.drawRect(left, getHeight() - lineHeight, left + tabWidth, getHeight(), linePaint);
		}
	}
}
