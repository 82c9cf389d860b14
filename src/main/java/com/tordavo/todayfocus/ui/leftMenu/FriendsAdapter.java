/*
 * Turns OtherAritcle items into list rows with a rounded icon image, a name and a description, for
 * the list in FriendsActivity.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.OtherAritcle;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FriendsAdapter extends ArrayAdapter<OtherAritcle> {
    
    private DisplayImageOptions options;

    public FriendsAdapter(Context context) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0);
        // The radius is half of 40 dp in pixels; at density 3.0 that is 3.0*40/2 = 60 px.
        int cornerRadius = (int) (context.getResources().getDisplayMetrics().density*40/2);
        options = CommonUtil.getRoundedImageBuilder(cornerRadius).build();
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when given, so only new rows are inflated, and every field is
        // rewritten below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_left_menu_friends, null);
        }
        OtherAritcle otherAritcle = getItem(position);
        ImageView left_menu_friends_icon = MyArrayAdapter.ViewHolder.get(convertView, R.id.left_menu_friends_icon);
        TextView left_menu_friends_name = MyArrayAdapter.ViewHolder.get(convertView, R.id.left_menu_friends_name);
        TextView left_menu_friends_dec = MyArrayAdapter.ViewHolder.get(convertView, R.id.left_menu_friends_dec);
        // ImageLoader loads the getFiles() image into the icon asynchronously, using the rounded
        // options built once in the constructor.
        ImageLoader.getInstance().displayImage(otherAritcle.getFiles(), left_menu_friends_icon, options);
        left_menu_friends_name.setText(otherAritcle.getName());
        left_menu_friends_dec.setText(otherAritcle.getDescription());
        return convertView;
    }

}
