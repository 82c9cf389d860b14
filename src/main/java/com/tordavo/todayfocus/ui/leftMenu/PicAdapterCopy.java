/*
 * Binds each Pic to a list row holding a title, a caption and a ViewPager of its thumbnails. The
 * pager starts on the middle thumbnail, and each page change updates the caption and the cover
 * effect through PicPagerAdapter.updateCover. Taps on the title or caption open NewsDetailActivity
 * with the Pic id, which is stored as the view tag.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Pic;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.MyArrayAdapter;

@Deprecated
public class PicAdapterCopy extends ArrayAdapter<Pic> implements View.OnClickListener{

    private Context context;

    /**
     * The pager size is taken from the screen width. On a 1080 px wide screen this gives 788 px
     * (1080 × 0.73), and the height is 458 px (788 / 1.72).
     */
    private int itemWidth;
    private int itemHeight;
    

    public PicAdapterCopy(Context context) {
        super(context, 0);
        this.context = context;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        itemWidth = (int) (dm.widthPixels * 0.73);
        itemHeight = (int) (itemWidth / 1.72);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Sizes the pager only when a row is first inflated. Recycled rows keep the size they
            // already have.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pic, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            View view = convertView.findViewById(R.id.viewPager1);
            view.setLayoutParams(params);
        }

       final TextView titleTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.titleTxt);
       final TextView contentTxt=MyArrayAdapter.ViewHolder.get(convertView, R.id.contentTxt);
        final ViewPager viewPager=MyArrayAdapter.ViewHolder.get(convertView, R.id.viewPager1);

        // Each bind builds a new pager adapter, so a recycled row shows the thumbnails of its
        // current Pic.
        final PicPagerAdapter picPagerAdapter = new PicPagerAdapter(context);

        final Pic data = getItem(position);
        final Pic.Thumb [] thumbs = data.getThumb();
        picPagerAdapter.setData(data.getId(), thumbs);
        
      
        viewPager.setAdapter(picPagerAdapter);
        // Keeps every page instantiated, so the neighbours that updateCover resizes stay attached
        // on both sides.
        viewPager.setOffscreenPageLimit(thumbs.length);
        //默认显示中间一张
        int pagerPosition = thumbs.length/2;
        viewPager.setCurrentItem(pagerPosition);
        picPagerAdapter.updateCover(pagerPosition);
        contentTxt.setText(thumbs[pagerPosition].getTitle());

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            	// Checks the index against the thumbnail array before reading a caption.
            	if(position<thumbs.length&&position>-1){
            		  contentTxt.setText(thumbs[position].getTitle());
            	}
              picPagerAdapter.updateCover(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

        });

        if (data != null) {
            titleTxt.setText(data.getTitle());

            // The id is stored as a tag so that one shared onClick can find which Pic was tapped.
            titleTxt.setTag(data.getId());
            contentTxt.setTag(data.getId());
            titleTxt.setOnClickListener(this);
            contentTxt.setOnClickListener(this);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleTxt:
            case R.id.contentTxt:
                String id = (String) v.getTag();
                Intent intent =new Intent(context, NewsDetailActivity.class);
                intent.putExtra("news_id", id);
                context.startActivity(intent);
                break;
        }
    }

   
}
