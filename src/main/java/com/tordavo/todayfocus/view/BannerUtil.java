/*
 * Drives a header image carousel from a list of HeadPic: each page loads the item's big thumbnail,
 * and a row of dots, a title line and an ad marker follow the selected page. updateUI rebuilds the
 * dots, sizes the banner to the screen width, restarts auto-turning and installs a click handler.
 * The click handler sends ad items to an external URL or an in-app ad screen, and other items to
 * the news detail screen. Page-scroll state changes go to the Listener given to setData.
 */
package com.tordavo.todayfocus.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.CBPageAdapter;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.OnItemClickListener;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.HeadPic;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.StationAdvertisingActivity;
import com.tordavo.todayfocus.util.DensityUtils;
import com.tordavo.todayfocus.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Binds a ConvenientBanner, its row of indicator dots, the title text and the ad marker to a list
 * of HeadPic. setData must run before updateUI or notifyDataSetChanged, because it sets every
 * field they read.
 */
public class BannerUtil {
	
	private Context context;
	
	private View convertView;
	
	private ConvenientBanner<HeadPic> convenientBanner;

	private List<HeadPic> headPics;
	
	private DisplayImageOptions options;
	
	/**
	 * Receives every page-scroll state change from BOnPageChangeListener, so it must be non-null
	 * once a page is dragged or turns.
	 */
	private Listener onEnableListener;
	
	/**
	 * 头部图片标题
	 */
	private TextView banner_title;

	/**
	 * 底部滚动小球
	 */
	private LinearLayout banner_index;
	
	private ImageView banner_tg;
	
	/**
	 * The banner calls createHolder for each page it builds, so every page gets its own
	 * LocalImageHolderView and ImageView.
	 */
	private CBViewHolderCreator<LocalImageHolderView> cbViewHolderCreator = new CBViewHolderCreator<LocalImageHolderView>() {
		@Override
		public LocalImageHolderView createHolder() {
			return new LocalImageHolderView();
		}
	};

	/**
	 * 轮播图的监听类
	 *
	 */
	public class BOnPageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
			// 设置滚动是否能生效
			onEnableListener.listener(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
								   int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Before setData assigns the list, selections are ignored; after that, position is
			// used directly as an index into headPics.
			if(headPics != null){
				// Only items whose type is exactly "ad" show the marker; a null type counts as
				// non-ad.
				if("ad".equals(headPics.get(position).getType())){
					banner_tg.setVisibility(View.VISIBLE);
				}else{
					banner_tg.setVisibility(View.GONE);
				}
				banner_title.setText(headPics.get(position).getTitle());
				// Dot i is highlighted only when i equals position. There is one dot per item as
				// of the last updateUI, so items added later have no dot.
				for(int i = 0;i < banner_index.getChildCount();i++){
					View view = banner_index.getChildAt(i);
					view.setBackgroundResource(position == i ? R.drawable.banner_choose:R.drawable.banner_normal);
				}
			}
			
		}
	}
	
	public void setData(final Context context,View convertView,List<HeadPic> headPics, DisplayImageOptions options, Listener onEnableListener){
		this.context = context;
		this.convertView = convertView;
		// Because the banner is already assigned here, the stopTurning branch in updateUI also
		// runs on the first call.
		this.convenientBanner = (ConvenientBanner<HeadPic>) convertView.findViewById(R.id.convenientBanner);
		this.headPics = headPics;
		this.options = options;
		this.onEnableListener = onEnableListener;
		updateUI();
	}
	
	public void updateUI(){
		
		/**
		 * 初始化底部滚动小球
		 */
		banner_index = (LinearLayout) convertView.findViewById(R.id.banner_index);
		// Clearing first stops repeated updateUI calls from adding a second row of dots.
		banner_index.removeAllViews();
		// Builds one dot per item with a 5 dp left margin, and highlights only the first dot, to
		// match the banner's first page.
		for(int i = 0;i < headPics.size();i++){
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams.leftMargin = DensityUtils.dp2Px(context, 5);
			ImageView index = new ImageView(context);
			if(i == 0){
				index.setBackgroundResource(R.drawable.banner_choose);
			}else{
				index.setBackgroundResource(R.drawable.banner_normal);
			}
			index.setLayoutParams(lparams);
			banner_index.addView(index);
		}
		
		banner_title = (TextView) convertView.findViewById(R.id.banner_title);
		banner_tg = (ImageView) convertView.findViewById(R.id.banner_tg);
		// With an empty list the title keeps whatever text it had before.
		if(!headPics.isEmpty()){
			banner_title.setText(headPics.get(0).getTitle());
		}
		
		// Stops the auto-turn timer before the banner is reconfigured, so a repeated updateUI does
		// not leave a second timer running.
		if(convenientBanner != null){
			convenientBanner.stopTurning();
			convenientBanner=null;
		}
		/**
		 * 轮播图初始化
		 */
		convenientBanner = (ConvenientBanner<HeadPic>) convertView.findViewById(R.id.convenientBanner);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) convenientBanner.getLayoutParams();
		// Height is screen width divided by 1.9, truncated: a 1080 px wide screen gives 568 px.
		params.height = (int) (ScreenUtils.getScreenWidth(context) / 1.9);
		convenientBanner.setLayoutParams(params);
		
		convenientBanner.setPages(cbViewHolderCreator,headPics)
						.setOnPageChangeListener(new BOnPageChangeListener())
						.setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
		// Pages advance every 5000 ms.
		convenientBanner.startTurning(5000);

		convenientBanner.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				if("ad".equals(headPics.get(position).getType())){
					// Ad items with value 0 open the URL through ACTION_VIEW, value 1 opens the
					// in-app ad screen, and any other value does nothing.
					if(headPics.get(position).getAdIo() == 0){
						Uri uri = Uri.parse(headPics.get(position).getAdUrl());
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						context.startActivity(it);
					}else if(headPics.get(position).getAdIo() == 1){
						Intent intent = new Intent(context,StationAdvertisingActivity.class);
						// The ad screen is handed a News built here that carries only the title
						// and ad URL.
						News news = new News();
						news.setAdtitle(headPics.get(position).getTitle());
						news.setAdUrl(headPics.get(position).getAdUrl());
						intent.putExtra("news", news);
						context.startActivity(intent);
					}
				}else{
					Intent intent = new Intent(context,NewsDetailActivity.class);
					intent.putExtra("news_id", headPics.get(position).getId());
					context.startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Refreshes the pages only; the dots and the title are not rebuilt, and setData must have run
	 * first.
	 */
	public void notifyDataSetChanged(){
		convenientBanner.notifyDataSetChanged();
	}

	/**
	 * The banner calls createView once per holder and then UpdateUI each time the holder is bound
	 * to a position.
	 */
	public class LocalImageHolderView implements CBPageAdapter.Holder<HeadPic> {
		private ImageView imageView;
		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, HeadPic data) {
			// Reads the options field at bind time, so options passed to a later setData apply to
			// pages bound after that.
			ImageLoader.getInstance().displayImage(data.getBigThumb(),imageView,options);
		}
	}
	
	public interface Listener{
		public void listener(int state);
	}
	
}
