/*
 * Binds Comment items to rows of the comment list and wires each row's actions. Tapping the avatar
 * or the nickname opens OtherUserInfoActivity when the commenter's uid is neither null nor "0".
 * Tapping the praise label posts to the praise endpoint through praiseComment, and its
 * PraiseHandler updates the same Comment and label when the answer comes. Tapping anywhere else on
 * the row opens the shared CommentSubDialog to reply to that comment, passing the adapter's
 * article_id and type. Each comment the dialog reports as saved is inserted at position 0, so new
 * posts appear at the top of the list.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.ui.BaseActivity;
import com.tordavo.todayfocus.ui.my.OtherUserInfoActivity;
import com.tordavo.todayfocus.util.CommonUtil;
import com.tordavo.todayfocus.util.MyArrayAdapter;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新闻详情界面的评论适配器
 */
public class NewsDetailCommentAdapter extends MyArrayAdapter<Comment>
{
	private Context context;
	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_POSTS = 2;
	public static final int TYPE_ACTIVITYS = 3;
	/** 文章id */
	private String article_id;
	/** 1为文章评论，2为帖子评论 */
	private int type;

	public NewsDetailCommentAdapter(Context context, String article_id, int type)
	{
		super(context);
		this.article_id = article_id;
		this.type = type;
		// One dialog is created here and reused for every row and every reply, so its typed text
		// carries over between openings.
		this.commentSubDialog = new CommentSubDialog(context);
		commentSubDialog.setOnSubSuccessListener(new CommentSubDialog.OnSubSuccessListener()
		{

			@Override
			public void success(Comment comment)
			{
				insert(comment, 0);
			}
		});

		this.context = context;
		// The avatar dimension is truncated to whole pixels and used once to build the rounded
		// display options that all rows share.
		int avatarWidth = (int) context.getResources().getDimension(R.dimen.avatar_width);
		options = CommonUtil.getRoundedImageBuilder(avatarWidth).build();
	}

	private CommentSubDialog commentSubDialog;
	private DisplayImageOptions options;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Rows are recycled: an inflated view is reused for other positions, so every text, icon
		// and listener below is set again on each bind.
		if (convertView == null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_comment2, null);
		}
		ImageView image = ViewHolder.get(convertView, R.id.image);
		TextView authorTxt = ViewHolder.get(convertView, R.id.authorTxt);
		TextView contentTxt = ViewHolder.get(convertView, R.id.contentTxt);
		TextView authorPraise = ViewHolder.get(convertView, R.id.authorPraise);
		TextView timeTxt = ViewHolder.get(convertView, R.id.timeTxt);
		final Comment comment = getItem(position);
		if (comment != null)
		{
			authorTxt.setText(comment.getNickname());
			contentTxt.setText(comment.getContents());
			timeTxt.setText(comment.getTime());
			ImageLoader.getInstance().displayImage(comment.getFiles(), image, options);
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A uid of "0" or null has no profile to open, so the tap does nothing.
					if (comment.getUid()!=null && !"0".equals(comment.getUid())) {
						Intent intent = new Intent(context, OtherUserInfoActivity.class);
						intent.putExtra("userId", comment.getUid());
						context.startActivity(intent);
					}
				}
			});
			authorTxt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (comment.getUid()!=null && !"0".equals(comment.getUid())) {
						Intent intent = new Intent(context, OtherUserInfoActivity.class);
						intent.putExtra("userId", comment.getUid());
						context.startActivity(intent);
					}
				}
			});

			int resId;
			// The icon follows the praised flag, which PraiseHandler sets after a successful
			// praise, so a rebind keeps the pressed look.
			if (comment.isPraised())
			{
				resId = R.drawable.newsdetail_praise_pressed;
			}
			else
			{

				resId = R.drawable.newsdetail_praise_normal;
			}
			Drawable praiseIcon = context.getResources().getDrawable(resId);
			authorPraise.setCompoundDrawablesWithIntrinsicBounds(null, null, praiseIcon, null);
			int good = comment.getGood();
			// A count of zero shows no number; a count of 3 shows "3".
			authorPraise.setText((good == 0) ? "" : good + "");

			authorPraise.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Comments that are already praised ignore the tap.
					if (!comment.isPraised()) {
						v.setClickable(false); // until the answer; a failure makes it clickable again
						praiseComment(v, comment);
					}
				}
			});

			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The row's comment becomes the reply target; from is left empty, which
					// matters to the dialog only when no comment is given.
					commentSubDialog.show(comment, article_id, type);
				}
			});
		}
		return convertView;
	}

	/**
	 * 点赞
	 * 
	 * @param praiseBtn
	 * @param comment
	 */
	public void praiseComment(View praiseBtn, Comment comment)
	{
		// Sends the comment id with a fixed type of 4, independent of the adapter's type field,
		// plus the token when a user is logged in. The handler keeps the button and the comment so
		// it can update them when the answer arrives.
		Map<String, Object> params = new HashMap<String, Object>();
		//点赞评论
		params.put("id", comment.getId());
		params.put("type", 4);
		User user = MyApplication.getInstance().getUser_2();
		if (user != null)
		{
			params.put("token", user.getToken());
		}
		HttpUtil.post(context, "https://www.newsapp.example/api4/article/zan", params, new PraiseHandler(praiseBtn, comment));
	}

	private class PraiseHandler extends HttpResponseHandler
	{
		private TextView praiseBtn;
		private Comment comment;

		/**
		 * praiseBtn must be a TextView, or the cast here fails; getView passes the authorPraise
		 * label.
		 */
		public PraiseHandler(View praiseBtn, Comment comment)
		{
			this.praiseBtn = (TextView) praiseBtn;
			this.comment = comment;
		}

		@Override
		public void onSuccess(String content) throws Exception
		{
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			String data = json.optString("data");
			switch (status)
			{
				// On success the count is increased and shown, so 3 becomes "4", and praised is
				// set so later taps and rebinds treat the comment as done. The label stays
				// unclickable.
				case 1:
					Toast.makeText(context, R.string.praise_success, Toast.LENGTH_SHORT).show();
					Drawable praiseIcon = context.getResources().getDrawable(R.drawable.newsdetail_praise_pressed);
					comment.setGood(comment.getGood() + 1);
					praiseBtn.setText(comment.getGood() + "");
					praiseBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, praiseIcon, null);
					comment.setPraised(true);
					break;
				default:
					// Any other status re-enables the label for another try. Showing the message
					// assumes the adapter's context is a BaseActivity; otherwise the cast throws.
					praiseBtn.setClickable(true);
					if (!TextUtils.isEmpty(data))
					{
						((BaseActivity) context).showToast(data);
					}
					break;
			}
		}

		@Override
		public void onFailure(Throwable error)
		{
			// A transport failure also re-enables the label, so the user can tap again once the
			// request can get through.
			praiseBtn.setClickable(true);
			if (!HttpUtil.hasShowErrorToast(error))
			{
				Toast.makeText(context, "点赞失败", Toast.LENGTH_LONG).show();
			}
		}
	}
}
