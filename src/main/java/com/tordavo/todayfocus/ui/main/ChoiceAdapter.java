/*
 * Binds Choice items to full-width cover rows whose height is fixed from the screen width, with
 * press feedback and tap navigation on each row. getView reuses rows through
 * MyArrayAdapter.ViewHolder, sets the category name and title, and loads the big thumbnail with
 * Universal Image Loader. A touch listener on the overlay hides the text and clears the dimmed
 * background 50 ms after a press. It restores them on release or cancel, and on release opens the
 * detail screen for that item. One Handler and the last posted Runnable are shared by all rows.
 */
package com.tordavo.todayfocus.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.model.Choice;
import com.tordavo.todayfocus.ui.newsDetail.NewsDetailActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.ScreenUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @ClassName: ChoiceAdapter
 * @Description: 专题
 */
public class ChoiceAdapter extends MyArrayAdapter<Choice>
{
    /**
     * Built once and reused for every row's image.
     */
    private DisplayImageOptions options = CommonUtil.getImageBuilder().build();

    private Handler handler = new Handler();
    /**
     * Only the latest press's runnable is kept, and that is the one the release or cancel removes.
     */
    private Runnable run;
    private int height;

    public ChoiceAdapter(Context context)
    {
        super(context);
        int width = ScreenUtils.getScreenWidth(context);
        // For example, a 1080 px wide screen gives 1080 / 1.75 = 617.14, truncated to 617 px.
        height = (int) (width / 1.75f); // 封面宽高比 1.75
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_choice, null);
            // Only newly inflated rows get these params; recycled views already have this height.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
        }

        // The listener is replaced on every bind, so a recycled row opens the item bound to it
        // now.
        final Choice choice = getItem(position);

        final TextView item_choice_laber = MyArrayAdapter.ViewHolder.get(convertView, R.id.item_choice_laber);
        final TextView item_choice_tite = MyArrayAdapter.ViewHolder.get(convertView, R.id.item_choice_tite);

        ImageView item_choice_pic = MyArrayAdapter.ViewHolder.get(convertView, R.id.item_choice_pic);
        final RelativeLayout item_choice_rl = MyArrayAdapter.ViewHolder.get(convertView, R.id.item_choice_rl);
        item_choice_rl.setOnTouchListener(new View.OnTouchListener()
        {

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // The 50 ms delay means a quick tap lifts before the text is hidden, so
                        // the row does not flicker.
                        run = new Runnable()
                        {

                            @Override
                            public void run()
                            {
                                item_choice_laber.setVisibility(View.GONE);
                                // 0x0 is fully transparent, removing the dim layer so the picture
                                // shows plainly while held.
                                item_choice_rl.setBackgroundColor(0x0);
                                item_choice_tite.setVisibility(View.GONE);
                            }
                        };
                        handler.postDelayed(run, 50);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.removeCallbacks(run);
                        // Restores the idle look: the black40 overlay and both text views.
                        item_choice_rl.setBackgroundColor(getContext().getResources().getColor(R.color.black40));
                        item_choice_laber.setVisibility(View.VISIBLE);
                        item_choice_tite.setVisibility(View.VISIBLE);
                        // 点击事件
                        Intent intent = new Intent(getContext(), NewsDetailActivity.class);
                        intent.putExtra("news_id", choice.getId());
                        // Opens the detail screen on every ACTION_UP this view receives; no check
                        // is made on where the finger was lifted.
                        getContext().startActivity(intent);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handler.removeCallbacks(run);
                        item_choice_rl.setBackgroundColor(getContext().getResources().getColor(R.color.black40));
                        item_choice_laber.setVisibility(View.VISIBLE);
                        // Falls through into default, which only breaks.
                        item_choice_tite.setVisibility(View.VISIBLE);
                    default:
                        break;
                }
                // Consuming every event from ACTION_DOWN onward makes this view receive the later
                // MOVE, UP and CANCEL events of the gesture.
                return true;
            }
        });

        item_choice_laber.setText(choice.getCategoryName());// 标签
        item_choice_tite.setText(choice.getTitle());// 标题

        ImageLoader.getInstance().displayImage(choice.getBigThumb(), item_choice_pic,
                options);// 图片

        return convertView;
    }
}
