/*
 * Lays out a flat list of news items as rows of two side-by-side cells, with some items spread
 * across a whole row in a big view. Row p reads items 2p and 2p+1 of the underlying list, so
 * getCount halves the item count, rounding up. addAll inserts a null after any big item that would
 * land on an even index, so the big item owns its row and the next item starts a new row. showData
 * fills either the big view or the two cells. MyOnClickListener sends taps to an external viewer,
 * an in-app ad screen or the article detail screen.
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
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.model.NewsList;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.StationAdvertisingActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.DensityUtils;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.ScreenUtils;
import com.tordavo.todayfocus.view.ItemBigView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * 类介绍：news adapter
 */
public class TwoColumnNewsAdapter extends MyArrayAdapter<NewsList> {

	private Context context;
	private DisplayImageOptions options;
	private int maxWidth;
	public TwoColumnNewsAdapter(Context context) {
		super(context);
		this.context = context;
		// The row width in pixels: the screen width minus 14dp of margins.
		maxWidth = ScreenUtils.getScreenWidth(context) - DensityUtils.dp2Px(context, 14);
		
		options = CommonUtil.getImageBuilder().build();
	}

	@Override
	public int getCount() {
		// The item count divided by two, rounded up: 5 items give (int)(2.5 + 0.5) = 3 rows, and 4
		// items give (int)(2.0 + 0.5) = 2.
		return (int) (1d * super.getCount() / 2 + 0.5);
	}
	
	public void addAll(List<NewsList> list) {
		int size = list.size();
		
		for(int i = 0; i < size; i++){
			// super.getCount() + i is the index this item will have once appended, and an even
			// index is a row's left cell. E.g. with 4 items already held, a big item at i = 0
			// lands at index 4, so a null is placed at index 5.
			if(list.get(i).getIsBig() == 1 && (super.getCount() + i) % 2 == 0){
				// 如果当前是一个显示大图的item, 就插入一个item,否则不能占满整行显示
				list.add(i + 1, null);
				// size++ keeps the loop bound in step with the grown list, and i++ skips over the
				// inserted null.
				size++;
				i++;
			}
		}
		super.addAll(list);
	}
	
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		if(v == null){
			// Every row uses one layout, so showData can refill any recycled view.
			v = inflater.inflate(R.layout.item_news_normal_vertical, null);
			Log.i("mytag", "positon:" + position);
		}
		showData(v, position);
		return v;
	}
	
	private void showData(View v, int position){
		
		ItemBigView itemBigView = ViewHolder.get(v, R.id.itemBigView1);
		
		ImageView picIV1 = ViewHolder.get(v, R.id.pic1);
		ImageView picIV2 = ViewHolder.get(v, R.id.pic2);
		
		TextView titleTxt1 = ViewHolder.get(v, R.id.titleTxt1);
		TextView titleTxt2 = ViewHolder.get(v, R.id.titleTxt2);
		TextView from1 = ViewHolder.get(v, R.id.from1);
		TextView from2 = ViewHolder.get(v, R.id.from2);
		
		TextView laber1 = ViewHolder.get(v, R.id.laber1);
		TextView laber2 = ViewHolder.get(v, R.id.laber2);
		
		TextView clickCount1 = ViewHolder.get(v, R.id.clickCount1);
		TextView clickCount2 = ViewHolder.get(v, R.id.clickCount2);

		LinearLayout leftCell = ViewHolder.get(v, R.id.ll1);
		LinearLayout rightCell = ViewHolder.get(v,R.id.ll2);
		
		// The row's left item; if it is null, the method returns and leaves the view exactly as it
		// was.
		NewsList news1 = getItem(position * 2);
		if(news1 == null){
			return;
		}
		// 如果当前是新闻为显示大图状态
		if(news1.getIsBig() == 1){
			itemBigView.setVisibility(View.VISIBLE);
			int padding = DensityUtils.dp2Px(context, 5);
			itemBigView.findViewById(R.id.fromLayout).setPadding(padding, 0, padding, 0);
			itemBigView.findViewById(R.id.item_news_normal_titleTxt0).setPadding(padding, 0, padding, 0);
			leftCell.setVisibility(View.GONE);
			rightCell.setVisibility(View.GONE);
			
			itemBigView.setData(news1, options, maxWidth, true);
		}else{
			itemBigView.setVisibility(View.GONE);
			leftCell.setVisibility(View.VISIBLE);
			rightCell.setVisibility(View.VISIBLE);

			// 改变图片高度
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) picIV1.getLayoutParams();
			// Each picture gets half the width left after a 7dp gap, at a 1.6 width-to-height
			// ratio. E.g. if maxWidth is 700px and 7dp is 14px, the height is (686 / 2) / 1.6 =
			// 214px.
			params.height = (int) ((maxWidth - DensityUtils.dp2Px(context, 7)) / 2 / 1.6f);
			picIV1.setLayoutParams(params);
			ImageLoader.getInstance().displayImage(news1.getThumb(), picIV1, options);
			titleTxt1.setText(news1.getTitle());
			from1.setText(news1.getName());
			laber1.setText(news1.getCategoryName());
			// Appending "" turns the click count into a string for setText.
			clickCount1.setText(news1.getClick() + "");
			
			leftCell.setOnClickListener(new MyOnClickListener(news1));
			
			// 加载第二个图片和文字; a last row of one cell shows it alone.
			if (position * 2 + 1 >= super.getCount()) {
				// With 5 items, row 2 reads index 4, and index 5 is past the end. INVISIBLE rather
				// than GONE keeps the cell's space in the layout.
				rightCell.setVisibility(View.INVISIBLE);
				return;
			}
			NewsList news2 = getItem(position * 2 + 1);
			// 改变图片高度
			params = (RelativeLayout.LayoutParams) picIV2.getLayoutParams();
			params.height = (int) ((maxWidth - DensityUtils.dp2Px(context, 7)) / 2 / 1.6f);
			picIV2.setLayoutParams(params);
			
			ImageLoader.getInstance().displayImage(news2.getThumb(), picIV2, options);
			titleTxt2.setText(news2.getTitle());
			from2.setText(news2.getName());
			laber2.setText(news2.getCategoryName());
			clickCount2.setText(news2.getClick() + "");
			rightCell.setOnClickListener(new MyOnClickListener(news2));
		}
	}
	
	class MyOnClickListener implements View.OnClickListener
	{
		/**
		 * The item this cell showed, captured when the row was bound.
		 */
		private NewsList news;
		public MyOnClickListener(NewsList news)
		{
			this.news = news;
		}
		@Override
		public void onClick(View v) {
			// Ads are routed by getAdIo. 0 opens the ad URL with ACTION_VIEW, and 1 opens
			// StationAdvertisingActivity with a new News that carries the ad's title and URL. Any
			// other value does nothing.
			if("ad".equals(news.getType()))
			{
				if(news.getAdIo() == 0)
				{
					Uri uri = Uri.parse(news.getAdUrl()); 
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					
					context.startActivity(it);
				}
				else if(news.getAdIo() == 1)
				{
					Intent intent = new Intent(context,StationAdvertisingActivity.class);
					News adnews = new News();
					adnews.setAdtitle(news.getTitle());
					adnews.setAdUrl(news.getAdUrl());
					intent.putExtra("news", adnews);
					context.startActivity(intent);
				}
			}
			else
			{
				// Non-ad items open the detail screen by id alone, under "news_id".
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra("news_id", news.getId());

				context.startActivity(intent);
			}
		
		}
		
	}
}
