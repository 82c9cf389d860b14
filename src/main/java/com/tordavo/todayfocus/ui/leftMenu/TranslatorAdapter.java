/*
 * Lays out a flat list of OtherAritcle translators three per row. The ArrayAdapter holds every
 * item, getCount reports rows instead of items, and getView maps row p to items 3p, 3p+1 and 3p+2.
 * Each cell keeps its item index as a tag, and onClick uses that tag to open
 * AuthorArticleActivity2 for that translator. listSize is refreshed on each getCount call and
 * bounds those clicks.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherAritcle;
import com.tordavo.todayfocus.ui.newsDetail.AuthorArticleActivity2;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 译者列表适配器，每行显示三个译者
 */
public class TranslatorAdapter extends ArrayAdapter<OtherAritcle> implements View.OnClickListener {

    public TranslatorAdapter(Context context) {
        super(context, 0);
        
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Half of 50 dp converted to pixels: at density 2 this is 50 * 2 / 2 = 50 px, passed to
        // CommonUtil.getRoundedImageBuilder.
        int cornerRadius = (int) (50 * displayMetrics.density / 2);
        options = CommonUtil.getRoundedImageBuilder(cornerRadius).build();
    }

    /**
     * Item count, not row count, as of the most recent getCount call.
     */
    private int listSize;
    private DisplayImageOptions options;

    @Override
    public int getCount() {
        listSize = super.getCount();
        // Rounds the item count up to whole rows: 7 items give 7 / 3 = 2 plus 1 = 3 rows, while 6
        // items give exactly 2.
        return listSize % 3 == 0 ? listSize / 3 : listSize / 3 + 1;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cells are then looked up by id through MyArrayAdapter.ViewHolder on every call,
            // so a recycled row is filled the same way as a new one.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_left_menu_translator, null);
        }

        ImageView translator_icon1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_icon1);
        TextView translator_name1 = MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_name1);
        ImageView translator_icon2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_icon2);
        TextView translator_name2 = MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_name2);
        ImageView translator_icon3 = MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_icon3);
        TextView translator_name3 = MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_name3);
        
        // Tags hold absolute item indexes; for example, row 2 gets tags 6, 7 and 8.
        MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_ll1).setTag(position * 3);
        MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_ll1).setOnClickListener(this);
        MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_ll2).setOnClickListener(this);
        MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_ll2).setTag(position * 3 + 1);
        MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_ll3).setOnClickListener(this);
        MyArrayAdapter.ViewHolder.get(convertView, R.id.translator_ll3).setTag(position * 3 + 2);
        
        // Not guarded, because getCount only counts rows that contain at least one item, so index
        // 3p always exists.
        OtherAritcle translator = getItem(position * 3);
        ImageLoader.getInstance().displayImage(translator.getFiles(), translator_icon1, options);
        translator_name1.setText(translator.getName());

        // 最后一行不足三个时，超出范围的 getItem 抛出异常，隐藏对应位置
        try {
        	translator = getItem(position * 3 + 1);
            // Visibility is restored explicitly because a recycled row may have had this cell
            // hidden when it last showed a short final row.
            translator_icon2.setVisibility(View.VISIBLE);
            translator_name2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(translator.getFiles(), translator_icon2, options);
            translator_name2.setText(translator.getName());
        } catch (Exception e) {
            translator_icon2.setVisibility(View.GONE);
            translator_name2.setVisibility(View.GONE);
        }
        try {
            translator = getItem(position * 3 + 2);
            translator_icon3.setVisibility(View.VISIBLE);
            translator_name3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(translator.getFiles(), translator_icon3, options);
            translator_name3.setText(translator.getName());
        } catch (Exception e) {
            translator_icon3.setVisibility(View.GONE);
            translator_name3.setVisibility(View.GONE);
        }
        return convertView;
    }

	@Override
	public void onClick(View v) {
		// The tag is turned into a string and parsed back to the integer index set in getView.
		int position = Integer.parseInt(v.getTag() + "");
		// A hidden cell in the last row still has its tag and listener, so indexes at or past the
		// item count are dropped; with 7 items, tag 8 does nothing.
		if (position < listSize) {
			Intent intent = new Intent(getContext(), AuthorArticleActivity2.class);
			intent.putExtra("type", "writer");
			intent.putExtra("isWriter", true);
			// The translator object itself travels in the Intent under the key OtherAritcle,
			// alongside flags marking it as a writer.
			intent.putExtra("OtherAritcle", getItem(position));
			getContext().startActivity(intent);
		}
	}
}
