/*
 * Shows one news or ad entry as a large picture with a title, source, category label and click
 * count, inflated into this LinearLayout. setData sizes the picture area from the given width,
 * loads the big thumbnail, fills the text, and switches between the ad layout (marker only) and
 * the news layout. It also makes the whole view clickable. onClick routes ad entries to an
 * external URL or the in-app ad screen, and other entries to the news detail screen.
 */
package com.tordavo.todayfocus.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.model.NewsList;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.ui.newsDetail.StationAdvertisingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ItemBigView extends LinearLayout implements android.view.View.OnClickListener{
	
	private Context context;
	private ImageView item_news_normal_tg0;
	private ImageView item_news_normal_pic0;
	private TextView item_news_normal_titleTxt0;
	private TextView item_news_normal_from0;
	private TextView item_news_normal_laber0;
	private TextView item_news_normal_clickCount0;
	private RelativeLayout imageLayout;
	private NewsList news;
	
	
	public ItemBigView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private void initView(){
		// Inflating with this as the root attaches the layout's children directly to this view, so
		// the lookups below find them at once.
		LayoutInflater.from(context).inflate(R.layout.item_big, this);
		imageLayout = (RelativeLayout) findViewById(R.id.imageLayout);
		item_news_normal_pic0 = (ImageView) findViewById(R.id.item_news_normal_pic0);
		item_news_normal_titleTxt0 = (TextView) findViewById(R.id.item_news_normal_titleTxt0);
		item_news_normal_tg0 = (ImageView) findViewById(R.id.item_news_normal_tg0);
		item_news_normal_from0 = (TextView) findViewById(R.id.item_news_normal_from0);
		item_news_normal_laber0 = (TextView) findViewById(R.id.item_news_normal_laber0);
		item_news_normal_clickCount0 = (TextView) findViewById(R.id.item_news_normal_clickCount0);
	}
	
	/**
	 * Meant to be called again when the view is reused; each call replaces the stored item that
	 * onClick reads.
	 */
	public void setData(NewsList news,DisplayImageOptions options,int maxWidth,boolean showLabel){
		this.news = news;
		LayoutParams layoutParams = (LayoutParams) imageLayout.getLayoutParams();
		// The picture area is maxWidth divided by 1.75, truncated: 700 px gives 400 px.
		layoutParams.height = (int)(maxWidth / 1.75f);
		imageLayout.requestLayout();
		ImageLoader.getInstance().displayImage(news.getBigThumb(),item_news_normal_pic0,options);
		item_news_normal_titleTxt0.setText(news.getTitle());
		// The click listener is installed only here, so onClick never runs before an item has been
		// set.
		this.setOnClickListener(this);
		this.setTag(news);
		if("ad".equals(news.getType())){
			// Ad entries hide the source, label and click count, and show only the marker.
			item_news_normal_from0.setVisibility(View.GONE);
			item_news_normal_laber0.setVisibility(View.GONE);
			item_news_normal_clickCount0.setVisibility(View.GONE);
			item_news_normal_tg0.setVisibility(View.VISIBLE);
			
		}else{
			item_news_normal_tg0.setVisibility(View.GONE);
			item_news_normal_from0.setText(news.getName());
			// The label text is set even when showLabel hides it, so turning the label on later
			// needs another setData.
			item_news_normal_laber0.setVisibility(showLabel ? View.VISIBLE : View.GONE);
			item_news_normal_laber0.setText(news.getCategoryName());
			item_news_normal_clickCount0.setText(news.getClick()+"");
		}
	}

	@Override
	public void onClick(View v) {
		if("ad".equals(news.getType())){
			// Value 0 opens the ad URL through ACTION_VIEW, value 1 opens the in-app ad screen,
			// and any other value does nothing.
			if(news.getAdIo() == 0){
				Uri uri = Uri.parse(news.getAdUrl());
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}else if(news.getAdIo() == 1){
				Intent intent = new Intent(context,StationAdvertisingActivity.class);
				// This local News hides the field, so the field is reached through this.news; only
				// the title and ad URL are passed on.
				News news = new News();
				news.setAdtitle(this.news.getTitle());
				news.setAdUrl(this.news.getAdUrl());
				intent.putExtra("news", news);
				context.startActivity(intent);
			}
		}else{
			Intent intent = new Intent(context,NewsDetailActivity.class);
			// Non-ad entries send just their id to the detail screen.
			intent.putExtra("news_id", this.news.getId());
			context.startActivity(intent);
		}
	}
}
