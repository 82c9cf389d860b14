/*
 * Shows a swipeable guide with one page per entry in TITLES and TEXTS, and leaves for MainActivity
 * from a button on the last page. GuideAdapter inflates item_guide for each position and fills its
 * title and text from the two arrays. goToMain starts MainActivity and finishes this screen, so
 * Back does not return to the guide.
 */
package com.tordavo.todayfocus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

/**
 * First-run guide: a few pages in a ViewPager; the button on the last page opens MainActivity.
 * SplashActivity starts it only while the "2" flag of setting_tag is unset.
 */
public class GuideActivity extends BaseActivity {

	/**
	 * TITLES and TEXTS are parallel: position i reads both, and getCount uses TITLES.length, so
	 * TEXTS must be at least as long.
	 */
	private static final int[] TITLES = { R.string.main_guide_title_1, R.string.main_guide_title_2, R.string.main_guide_title_3 };
	private static final int[] TEXTS = { R.string.main_guide_text_1, R.string.main_guide_text_2, R.string.main_guide_text_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		ViewPager pager = (ViewPager) findViewById(R.id.guidePager);
		pager.setAdapter(new GuideAdapter());
	}

	private void goToMain() {
		startActivity(new Intent(context, MainActivity.class));
		finish();
	}

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return TITLES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so an identity comparison
			// is enough to match it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(context).inflate(R.layout.item_guide, container, false);
			((TextView) page.findViewById(R.id.guideTitleTxt)).setText(TITLES[position]);
			((TextView) page.findViewById(R.id.guideTxt)).setText(TEXTS[position]);
			View goBtn = page.findViewById(R.id.goToMainActivityBtn);
			// With three titles only position 2 gets the button. Pages are inflated fresh each
			// time, so every other position keeps the button's visibility from item_guide.
			if (position == TITLES.length - 1) {
				goBtn.setVisibility(View.VISIBLE);
				goBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToMain();
					}
				});
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
