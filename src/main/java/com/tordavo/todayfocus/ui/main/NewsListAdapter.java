/*
 * Binds NewsList rows to a horizontal item layout that shows either a large ItemBigView or a
 * thumbnail row. Tapping a normal row opens a detail screen, an external link or an in-app ad
 * screen. When banner pictures are supplied, position 0 becomes a second view type: one cached
 * LinearLayout that holds the banner above the first item's row. Banner data reaches BannerUtil
 * only after it changes.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.HeadPic;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.model.NewsList;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.StationAdvertisingActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.DensityUtils;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.ScreenUtils;
import com.tordavo.todayfocus.view.BannerUtil;
import com.tordavo.todayfocus.view.ItemBigView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsListAdapter extends MyArrayAdapter<NewsList> {
	private Context context;
	private DisplayImageOptions options;
	/**
	 * Screen width less the pixel value of 14 dp, passed to ItemBigView for large items.
	 */
	private int maxWidth;
	private boolean showLabel = true;
	/** Banner pictures shown above the first row (NewsListFragment); none on pager position 5. */
	private List<HeadPic> headPics;
	private int pagerPosition;
	private OnEnableListener onEnableListener;
	private LinearLayout bannerView;
	private final BannerUtil bannerUtil = new BannerUtil();
	/**
	 * Set when new pictures arrive and cleared once they are handed to bannerUtil, so rebinding
	 * position 0 does not reload the banner each time.
	 */
	private boolean bannerChanged;

	/** Told the banner's scroll state; 1 (dragging) asks the list not to intercept the touch. */
	public interface OnEnableListener extends BannerUtil.Listener {
	}

	public void setOnEnableListener(OnEnableListener onEnableListener) {
		this.onEnableListener = onEnableListener;
	}

	public void setPagerPosition(int pagerPosition) {
		this.pagerPosition = pagerPosition;
	}

	/** Adds the rows; a non-empty headPics replaces the banner. */
	public void addAll(List<NewsList> list, List<HeadPic> headPics) {
		// A null or empty headPics keeps the current banner. The pager position 5 check uses the
		// value set through setPagerPosition, so that call must come first.
		if (headPics != null && !headPics.isEmpty() && pagerPosition != 5) {
			this.headPics = headPics;
			bannerChanged = true;
		}
		addAll(list);
	}

	@Override
	public int getViewTypeCount() {
		// Separate view types keep the banner view from being recycled into a normal row or the
		// reverse.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 applies only to position 0, and only once banner pictures exist.
		return position == 0 && headPics != null ? 1 : 0;
	}

	public NewsListAdapter(Context context) {
		this(context,true);
	}
	
	public NewsListAdapter(Context context,boolean showLabel) {
		super(context);
		this.context = context;
		this.showLabel = showLabel;
		maxWidth = ScreenUtils.getScreenWidth(context)-DensityUtils.dp2Px(context, 14);
		options = CommonUtil.getImageBuilder().build();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The banner row ignores convertView and always returns the same bannerView, whose second
		// child is an ordinary item row bound to position 0.
		if (getItemViewType(position) == 1) {// the banner on top of the first row
			if (bannerView == null) {
				bannerView = new LinearLayout(context);
				bannerView.setOrientation(LinearLayout.VERTICAL);
				// Inflating against bannerView without attaching gives each child LinearLayout
				// params from its XML.
				bannerView.addView(inflater.inflate(R.layout.item_news_normal_top, bannerView, false));
				bannerView.addView(inflater.inflate(R.layout.item_news_normal_horizontal, bannerView, false));
			}
			if (bannerChanged) {
				bannerChanged = false;
				bannerUtil.setData(context, bannerView, headPics, options, onEnableListener);
			}
			showData(bannerView.getChildAt(1), position);
			return bannerView;
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_news_normal_horizontal, null);
			Log.i("mytag", "position:"+position);
		}
		showData(convertView,position);
		return convertView;
	}
	
	private void showData(View convertView, int position) {
		NewsList news = getItem(position);
		RelativeLayout normalLayout = ViewHolder.get(convertView, R.id.normalLayout);
		ImageView pic = ViewHolder.get(convertView, R.id.pic);
		TextView from = ViewHolder.get(convertView, R.id.from);
		TextView clickCount = ViewHolder.get(convertView, R.id.clickCount);
		TextView titleTxt = ViewHolder.get(convertView, R.id.titleTxt);
		TextView laberTxt = ViewHolder.get(convertView, R.id.laberTxt);
		laberTxt.setVisibility(showLabel ? View.VISIBLE : View.GONE);
		
		ItemBigView itemBigView1 = ViewHolder.get(convertView, R.id.itemBigView1);
		// Large items hand all binding to ItemBigView; only normal rows get a click listener here.
		if (news.getIsBig() == 1) {
			itemBigView1.setVisibility(View.VISIBLE);
			normalLayout.setVisibility(View.GONE);
			itemBigView1.setData(news,options,maxWidth,showLabel);
		}else{
			itemBigView1.setVisibility(View.GONE);
			normalLayout.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(news.getThumb(), pic, options);
			titleTxt.setText(news.getTitle());
			from.setText(news.getName());
			// Appending "" makes the count a String, because setText(int) would treat the number
			// as a resource id.
			clickCount.setText(news.getClick()+"");
			laberTxt.setText(news.getCategoryName());
			convertView.setOnClickListener(new MyOnClickListener(news));
		}
	}

	class MyOnClickListener implements View.OnClickListener{
		private NewsList news;
		public MyOnClickListener(NewsList news) {
			this.news = news;
		}
		
		@Override
		public void onClick(View v) {
			// Ads with adIo 0 open adUrl through ACTION_VIEW. Ads with adIo 1 open
			// StationAdvertisingActivity with a News holding the title and URL. Other adIo values
			// do nothing, and non-ads open NewsDetailActivity by id.
			if ("ad".equals(news.getType())) {//广告
				if(news.getAdIo() == 0){
	                Uri uri = Uri.parse(news.getAdUrl());
	                Intent it = new Intent(Intent.ACTION_VIEW, uri);
	                context.startActivity(it);
				}else if(news.getAdIo() == 1){
					Intent intent = new Intent(context, StationAdvertisingActivity.class);
					News n = new News();
					n.setAdtitle(news.getTitle());
					n.setAdUrl(news.getAdUrl());
					intent.putExtra("news",n);
					context.startActivity(intent);
				}
			}else{
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("news_id", news.getId());
				context.startActivity(intent);
			}
		}
	}
}
