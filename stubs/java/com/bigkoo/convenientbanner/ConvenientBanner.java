// Stand-in for the banner library's com.bigkoo.convenientbanner.ConvenientBanner: a ViewPager
// showing one page per item through a CBPageAdapter, turning to the next page (and from the last
// back to the first) every given interval while turning is on.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

	/** Page transition styles; pages slide plainly. */
	public enum Transformer {
		/**
		 * The stub has only this one value, unlike the library's enum, which lists several
		 * transition styles.
		 */
		DefaultTransformer
	}

	private final ViewPager viewPager;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private CBPageAdapter<T> pageAdapter;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private OnItemClickListener onItemClickListener;
	private Transformer transformer = Transformer.DefaultTransformer;
	private long turningInterval;
	private boolean turning;

	private final Runnable turnTask = new Runnable() {
		@Override
		public void run() {
			if (!turning) {
				return;
			}
			int count = pageAdapter == null ? 0 : pageAdapter.getCount();
			if (count > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count);
			}
			handler.postDelayed(this, turningInterval);
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	public ConvenientBanner<T> setPages(CBViewHolderCreator<? extends CBPageAdapter.Holder<T>> holderCreator, List<T> datas) {
		pageAdapter = new CBPageAdapter<T>(holderCreator, datas);
		pageAdapter.setOnItemClickListener(onItemClickListener);
		viewPager.setAdapter(pageAdapter);
		return this;
	}

	public ConvenientBanner<T> setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
		return this;
	}

	public ConvenientBanner<T> setPageTransformer(Transformer transformer) {
		// The transformer is only stored and never given to the ViewPager, so pages always slide
		// plainly here, unlike the library, which applies the chosen transformer to its ViewPager.
		this.transformer = transformer;
		return this;
	}

	public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		if (pageAdapter != null) {
			pageAdapter.setOnItemClickListener(onItemClickListener);
		}
		return this;
	}

	/** Turns to the next page every interval milliseconds until stopTurning. */
	public ConvenientBanner<T> startTurning(long interval) {
		stopTurning();
		turningInterval = interval;
		turning = true;
		handler.postDelayed(turnTask, interval);
		return this;
	}

	public void stopTurning() {
		turning = false;
		handler.removeCallbacks(turnTask);
	}

	public void notifyDataSetChanged() {
		if (pageAdapter != null) {
			pageAdapter.notifyDataSetChanged();
		}
	}

	/** Off screen (e.g. a list header scrolled away) the pages wait; back on screen they turn again. */
	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(turnTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (turning) {
			handler.removeCallbacks(turnTask);
			handler.postDelayed(turnTask, turningInterval);
		}
	}
}
