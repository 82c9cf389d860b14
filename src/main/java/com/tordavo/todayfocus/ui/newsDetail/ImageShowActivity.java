/*
 * Pages through image URLs in a ViewPager, one ImageView per page, with an "n/total" indicator.
 * onCreate reads the extras, builds one set of image options shared by every page, sets the
 * adapter, jumps to the requested page when it is in range and sets the indicator. The page
 * listener then keeps the indicator in step.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows the images of an article or event one page each, starting at the tapped one.
 * Extras: "imageURL" (String[]) and "position" (int). A tap on an image closes the viewer.
 */
public class ImageShowActivity extends BaseActivity {

	private String[] urls;
	private TextView indicatorTxt;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_show);
		urls = getIntent().getStringArrayExtra("imageURL");
		// A missing extra becomes an empty array, so getCount and showIndicator work with zero
		// pages.
		if (urls == null) {
			urls = new String[0];
		}
		int position = getIntent().getIntExtra("position", 0);
		options = CommonUtil.getImageBuilder().build();

		indicatorTxt = (TextView) findViewById(R.id.imageIndicatorTxt);
		ViewPager pager = (ViewPager) findViewById(R.id.imagePager);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// An out-of-range position is ignored and the pager stays on the first page.
		if (position >= 0 && position < urls.length) {
			pager.setCurrentItem(position);
		}
		// Called directly because opening on page 0 selects no new page, so onPageSelected never
		// fires for it.
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// Zero-based to one-based: position 2 of 5 images shows "3/5"; with no images the text is
		// empty.
		indicatorTxt.setText(urls.length == 0 ? "" : (position + 1) + "/" + urls.length);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object returned by instantiateItem is the ImageView itself.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated without attaching; it is added to the container below and returned as the
			// page's key for destroyItem.
			ImageView imageView = (ImageView) LayoutInflater.from(context).inflate(R.layout.item_image_show, container, false);
			ImageLoader.getInstance().displayImage(urls[position], imageView, options);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
