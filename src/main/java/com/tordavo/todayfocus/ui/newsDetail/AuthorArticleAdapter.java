/*
 * Renders News items as rows of the item_news_normal layout with title, time, a click and comment
 * count and an optional thumbnail, while the category and spread labels are always hidden. A
 * recycled convertView is reused instead of inflating a new row, and each child view is fetched
 * through ViewHolder.get. One DisplayImageOptions built in the constructor serves every thumbnail
 * load.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.News;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AuthorArticleAdapter extends MyArrayAdapter<News> {
    private DisplayImageOptions options; 
    private Context context;
        
    public AuthorArticleAdapter(Context context) {
        super(context);       
        this.context = context;
        options = CommonUtil.getImageBuilder().build();
    }
     
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            // Inflation happens only when there is no recycled view to reuse; the row is inflated
            // without a parent view.
            view = LayoutInflater.from(context).inflate(R.layout.item_news_normal, null);
        }
        ImageView image = ViewHolder.get(view, R.id.image);
        TextView titleTxt = ViewHolder.get(view, R.id.titleTxt);
        TextView titleSpread = ViewHolder.get(view, R.id.titleSpread);
        // The spread and category labels are hidden on every call, including for reused rows.
        titleSpread.setVisibility(View.GONE);
        TextView categoryNameTxt = ViewHolder.get(view, R.id.categoryNameTxt);
        TextView infoTxt = ViewHolder.get(view, R.id.infoTxt);
        final TextView commentCountTxt = ViewHolder.get(view, R.id.commentCountTxt);
        categoryNameTxt.setVisibility(View.GONE); 
        final News data = getItem(position);
        if (data != null) {
            titleTxt.setText(data.getTitle());
            infoTxt.setText(data.getTime());
            // Clicks and comments share one label; 120 clicks and 5 comments read 120 / 5.
            commentCountTxt.setText(data.getClick()+" / "+data.getComment());

            String url = data.getThumb();
            // A thumbnail load starts only for a non-empty URL; otherwise the image view is not
            // touched in this call.
            if (TextUtils.isEmpty(url) == false) {
                ImageLoader.getInstance().displayImage(url, image, options);
            }
        }
        return view;
    }
    
}
