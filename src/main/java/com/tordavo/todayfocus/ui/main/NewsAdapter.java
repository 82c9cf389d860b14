/*
 * Binds News items to a recycled row layout that holds two variants, a normal row and a wider
 * "hot" row, and picks one by the item's hot flag. It then shows or hides the ad and category
 * views on the chosen variant. A category label appears only when pagerPosition is 1 and the item
 * carries a background color. Labels and the ad tag use rounded-rectangle bitmaps that getDrawable
 * builds on each bind. Images load through the shared ImageLoader with options built once in the
 * constructor.
 */
package com.tordavo.todayfocus.ui.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsAdapter extends MyArrayAdapter<News> {
	private Context context;
	/**
	 * Pixel height given to the hot variant's image, computed once from the context.
	 */
	private int imageBigHeight;
	private DisplayImageOptions options;
	private String categoryName;
	/**
	 * pagerPosition=1时显示栏目标签
	 */
	private int pagerPosition = -1;
	/**
	 * Display density, used to turn dp sizes into pixels for the label bitmaps; for example, 30 dp
	 * at density 2.0 gives 60 px.
	 */
	private float density;
	public NewsAdapter(Context context) {
		this(context,null);
	}
	
	/**
	 * categoryName is the fallback label text for items that carry no category name of their own.
	 */
	public NewsAdapter(Context context,String categoryName) {
		super(context);
		this.context = context;
		this.categoryName = categoryName;
		imageBigHeight = CommonUtil.getItemImageHeight(context);
		options = CommonUtil.getImageBuilder().build();
		density = context.getResources().getDisplayMetrics().density;
	}
	
	public void setPagerPosition(int
			pagerPosition) {
		this.pagerPosition = pagerPosition;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps the visibility its previous item left, so every view below has its
		// visibility set explicitly on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news_total,null);
		}
		News data = getItem(position);
		if (data != null) {
			// Any nonzero hot value selects the hot variant, and every child lookup below switches
			// its id on this flag.
			boolean isNormal = data.getHot() == 0;
			boolean isAd = "ad".equals(data.getType());
			View normalLayout = ViewHolder.get(convertView, R.id.item_news_normal);
			View hotLayout = ViewHolder.get(convertView, R.id.item_news_hot);
			normalLayout.setVisibility(isNormal ? View.VISIBLE : View.GONE);
			hotLayout.setVisibility(isNormal ? View.GONE : View.VISIBLE);
			
			ImageView imageView = ViewHolder.get(convertView, isNormal ? R.id.image : R.id.image_hot);
			TextView titleTxt = ViewHolder.get(convertView, isNormal ? R.id.titleTxt : R.id.titleTxt_hot);
			TextView titleSpread = ViewHolder.get(convertView, isNormal ? R.id.titleSpread : R.id.titleSpread_hot);
			TextView categoryNameTxt = ViewHolder.get(convertView, isNormal ? R.id.categoryNameTxt : R.id.categoryNameTxt_hot);
			TextView infoTxt = ViewHolder.get(convertView, isNormal ? R.id.infoTxt : R.id.infoTxt_hot);
			TextView commentCountTxt = ViewHolder.get(convertView, isNormal ? R.id.commentCountTxt : R.id.commentCountTxt_hot);
			
			categoryNameTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
			infoTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
			commentCountTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
			titleSpread.setVisibility(isAd ? View.VISIBLE : View.GONE);
			// The ad tag background is a 30x16 dp bitmap rebuilt on every bind.
			titleSpread.setBackgroundDrawable(getDrawable("FF0000", (int)(30*density), (int)(16*density)));
			
			TextView timeTxtHot = ViewHolder.get(convertView, R.id.timeTxt_hot);
			// Hot rows repeat the ad toggles and also swap the normal title for the separate ad
			// title view, which exists only in the hot variant.
			if (!isNormal) {
				titleSpread.setVisibility(isAd ? View.VISIBLE : View.GONE);
				categoryNameTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
				timeTxtHot.setVisibility(isAd ? View.GONE : View.VISIBLE);
				titleTxt.setVisibility(isAd ? View.GONE : View.VISIBLE);
				
				TextView titleTxtAd_hot = ViewHolder.get(convertView, R.id.titleTxtAd_hot);
				titleTxtAd_hot.setVisibility(isAd ? View.VISIBLE : View.GONE);
				titleTxtAd_hot.setText(data.getAdtitle());
			}
			
			titleTxt.setText(isAd ? data.getAdtitle() : data.getTitle());
			String categoryNameStr = data.getCategoryName();
			String bgcolor = data.getBgcolor();
			// The label shows only on pager position 1 with a non-empty color. Otherwise it is
			// hidden even for non-ad items, overriding the visibility set above.
			if (!TextUtils.isEmpty(bgcolor) && pagerPosition == 1) {
				bgcolor = bgcolor.replace("#", "");
				categoryNameTxt.setBackgroundDrawable(getDrawable(bgcolor, (int)(40*density), (int)(16*density)));
				if(TextUtils.isEmpty(categoryNameStr)){
					categoryNameStr = categoryName;
				}
				categoryNameTxt.setText(categoryNameStr);
			}else{
				categoryNameTxt.setVisibility(View.GONE);
			}
			
			infoTxt.setText(data.getOtherInfo());
			commentCountTxt.setText(data.getClick() + " / "+data.getComment());
				// Normal rows use the small thumbnail. Hot rows use the ad image or big thumbnail
				// and get full-width, imageBigHeight-tall FrameLayout params.
				String url;
				if (isNormal) {
					url = data.getThumb();
				} else {
					url = isAd ? data.getAdImg() : data.getBig_thumb();
				
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT, imageBigHeight));
					timeTxtHot.setText(data.getTime());
				}
				// An empty URL skips the load entirely, so no request is made for that row.
				if (!TextUtils.isEmpty(url)) {
					ImageLoader.getInstance().displayImage(url, imageView,options);
				}
			}
		return convertView;
	}

	/**
	 * Parses a six-digit hex RGB string, stripping any '#', and adds 0xFF000000 to force full
	 * alpha, so "3366CC" becomes 0xFF3366CC. An eight-digit value exceeds int range and throws
	 * NumberFormatException. The result is a width x height ARGB bitmap filled with a rounded
	 * rectangle whose corner radius is 2.5 dp.
	 */
	private Drawable getDrawable(String bgcolor,int width,int height){
		int color = Integer.valueOf(bgcolor.replace("#", ""),16)+0xFF000000;
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setAntiAlias(true);
		
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		RectF oval = new RectF(0,0,bitmap.getWidth(),bitmap.getHeight());
		float radius = (float) (2.5*density);
		canvas.drawRoundRect(oval, radius, radius, paint);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
