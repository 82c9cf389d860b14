/*
 * Supplies the thumbnail pages of one picture set to a ViewPager. setData stores the id and the
 * thumbnails and inflates one page view per thumbnail into views. instantiateItem and destroyItem
 * then add and remove those same views by position, and isViewFromObject compares by identity
 * because instantiateItem returns the view itself. updateCover resizes and covers every page
 * except the selected one, so the selected image looks raised. Any image tap opens
 * NewsDetailActivity for the set's id.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Pic;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PicPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Views are built in setData and reused, so the adapter keeps their state across page changes.
     */
    private List<View> views = new ArrayList<>();
    private Pic.Thumb[] thumbs;
    private DisplayImageOptions options;

    private int itemWidth;
    private int itemHeight;
    private float density;

    private String id;

    public PicPagerAdapter(Context context) {
        this.context = context;
        options = CommonUtil.getImageBuilder().build();

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // These match the row pager size in PicAdapterCopy, so on a 1080 px screen the item is 788
        // × 458 px.
        itemWidth = (int) (dm.widthPixels * 0.73);
        itemHeight = (int) (itemWidth / 1.72);
        density = dm.density;

    }

    public void setData(String id, Pic.Thumb[] thumbs) {
        this.id = id;
        this.thumbs = thumbs;
        // Inflates one page per thumbnail, and each position indexes both views and thumbs.
        for (int i = 0; i < thumbs.length; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_pager_img, null);
            views.add(view);
        }
    }

    @Override
    public int getCount() {
        return thumbs.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        final TextView countTxt = (TextView) view.findViewById(R.id.countTxt);
        // Every page shows the total thumbnail count, not its own index.
        countTxt.setText(getCount() + " 张");

        final ImageView img = (ImageView) view.findViewById(R.id.img);
        Pic.Thumb data = thumbs[position];
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NewsDetailActivity.class);
                // The tap uses the set id, not a per-thumbnail id.
                intent.putExtra("news_id", id);
                context.startActivity(intent);

            }
        });

        if (data != null) {
            ImageLoader.getInstance().displayImage(data.getImg(), img, options);
        }

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = views.get(position);
        // Only detaches the view, so a later instantiateItem for the same position reattaches the
        // same object.
        container.removeView(view);
    }

    public void updateCover(int position) {
        // Pages other than the selected one shrink to 87.5%. On a 1080 px screen that is 689 × 400
        // px (788 × 0.875, 458 × 0.875).
        float fct = 0.875f;
        int sizeW = (int) (itemWidth * fct);
        int sizeH = (int) (itemHeight * fct);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);

            int w = i == position ? RelativeLayout.LayoutParams.MATCH_PARENT : sizeW;
            int h = i == position ? RelativeLayout.LayoutParams.MATCH_PARENT : sizeH;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Neighbours are pushed toward the selected page: the left one aligns right and the
            // right one aligns left, each with a 5 dp margin (15 px at density 3).
            if (i == position - 1) {// 左边
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = (int) (5 * density);
            } else if (i == position + 1) {// 右边
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = (int) (5 * density);
            }

            View img = view.findViewById(R.id.img);
            img.setLayoutParams(params);

            View coverView = view.findViewById(R.id.cover);
            // The cover overlay is hidden only on the selected page and shown on all others.
            coverView.setVisibility(i == position ? View.GONE : View.VISIBLE);
        }
    }

}
