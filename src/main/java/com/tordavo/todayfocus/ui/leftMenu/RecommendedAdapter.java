/*
 * Binds each OtherAritcle to a row with a rounded avatar, name, description and a follow button,
 * and sends follow or unfollow requests from that button. A tap reads the signed-in user at that
 * moment; with no user it opens LoginActivity, otherwise follow posts the token and the item's id
 * with a FollowHandler that holds the button and the item. On success the handler flips the button
 * label and the item's guanzhu value so a later rebind shows the new state; on other statuses it
 * shows the server's data text as a toast.
 */
package com.tordavo.todayfocus.ui.leftMenu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.OtherAritcle;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.LoginActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

public class RecommendedAdapter extends ArrayAdapter<OtherAritcle> {
    private Context context;
    private DisplayImageOptions options;


    public RecommendedAdapter(Context context) {
        super(context, 0);
        this.context = context;
        // Radius in pixels is density × 40 / 2, truncated; at density 3.0 that is 60, at density
        // 1.5 it is 30.
        int cornerRadius = (int) (context.getResources().getDisplayMetrics().density * 40 / 2);
        options = CommonUtil.getRoundedImageBuilder(cornerRadius).build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.item_follow, null);

        ImageView avatar = MyArrayAdapter.ViewHolder.get(convertView, R.id.avatar);
        TextView nameTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.nameTxt);
        TextView introduceTxt = MyArrayAdapter.ViewHolder.get(convertView, R.id.introduceTxt);
        final Button followBtn = MyArrayAdapter.ViewHolder.get(convertView, R.id.followBtn);

        final OtherAritcle data = getItem(position);
        if (data != null) {
            ImageLoader.getInstance().displayImage(data.getFiles(), avatar, options);
            nameTxt.setText(data.getName());
            introduceTxt.setText(data.getDescription());
            // A guanzhu of 1 shows the unfollow label; any other value shows the follow label.
            followBtn.setText(data.getGuanzhu()==1?"取消关注":"关注");
            // The listener is set again on each bind, so a recycled row's button acts on the item
            // now bound to it.
            followBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The user is looked up at tap time, so signing in after the list loads is
                    // picked up here.
                    User user = MyApplication.getInstance().getUser_2();
                    if (user != null) {
                        String token = user.getToken();
                        follow(token,data,followBtn);
                    } else {
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        context.startActivity(loginIntent);
                    }
                }
            });

        }
        return convertView;
    }

    private class FollowHandler extends HttpResponseHandler {
        private Button button;
        private OtherAritcle writer;

        public FollowHandler(Button button, OtherAritcle writer) {
            this.button = button;
            this.writer = writer;
        }

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject object = new JSONObject(content);
            int status = object.optInt("status");
            String data = object.optString("data");
            switch (status) {
                case 1:// 请求成功

                    // The new state is decided from the button's current label, not from guanzhu,
                    // and the item's guanzhu is updated to match so rebinding keeps the label.
                    if ("关注".equals(button.getText())) {
                        button.setText("取消关注");
                        writer.setGuanzhu(1);
                    } else if ("取消关注".equals(button.getText())) {
                        button.setText("关注");
                        writer.setGuanzhu(0);
                    }

                    break;

                default:

                    // The cast assumes the adapter was built with a BaseActivity context; any
                    // other Context type throws ClassCastException here.
                    if (!TextUtils.isEmpty(data)) {
                        ((BaseActivity) RecommendedAdapter.this.context).showToast(data);
                    }
                    break;
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // When HttpUtil.hasShowErrorToast returns true for the error, no second toast is
            // shown; otherwise the message is chosen from the button's current label.
            if (!HttpUtil.hasShowErrorToast(error)) {
                if ("关注".equals(button.getText())) {
                    Toast.makeText(RecommendedAdapter.this.getContext(), "关注失败",Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(RecommendedAdapter.this.getContext(), "取消关注失败",Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Follow and unfollow go to the same endpoint with the same fields; the text in the last
     * argument is chosen from guanzhu, using the unfollow text when it is 1.
     */
    private void follow(String token, OtherAritcle writer, Button button) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("token", token);
        map.put("yid", writer.getId());
        HttpUtil.post(context, "https://news-site.example/api4/user/relations", map,
                new FollowHandler(button, writer),
                writer.getGuanzhu() == 1 ? "正在取消关注" : "正在关注");
    }

}
