/*
 * Collects a comment or a reply in a full-width dialog anchored to the bottom of the screen, with
 * the soft keyboard forced open, and posts it. A caller opens the dialog through show(comment,
 * article_id, type, from...), which stores the reply target and the request context in fields. The
 * send button validates the text, builds the request in submitComment and dismisses the dialog at
 * once. CommentHandler handles the server answer later: on status 1 it parses the returned
 * Comment, passes it to the registered OnSubSuccessListener and clears the input. A rejected or
 * failed post therefore leaves the text in place for another try when the same dialog is shown
 * again.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.MyApplication;
import com.tordavo.todayfocus.model.Comment;
import com.tordavo.todayfocus.model.User;
import com.tordavo.todayfocus.util.JsonUtil;
import com.tordavo.todayfocus.util.http.HttpResponseHandler;
import com.tordavo.todayfocus.util.http.HttpUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述: 评论提交对话框
 */
public class CommentSubDialog extends AlertDialog implements View.OnClickListener
{
	public static final int TYPE_ARTICLE = 1;
	public static final int TYPE_POSTS = 2;
	public static final int TYPE_ACTIVITYS = 3;
	
	private View mView;

	private EditText content;
	private TextView sub;
	// 被回复的评论
	private Comment replyComment;
	/** 文章id */
	private String article_id;
	/** 1为文章评论，2为帖子评论 */
	private int type;
	//分享回复
	private String from[];

	public CommentSubDialog(Context context)
	{
		super(context);
	}

	@Override
	@SuppressLint("InflateParams")
	protected void onCreate(Bundle savedInstanceState)
	{
		// The title feature must be requested before any content is set, so this runs ahead of
		// super.onCreate and setContentView; the transparent background lets the inflated layout
		// draw its own shape.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		super.onCreate(savedInstanceState);

		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// Stretching the window to the screen width and pinning it to the bottom makes it sit like
		// an input bar over the page.
		int width = getContext().getResources().getDisplayMetrics().widthPixels;
		params.width = width;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);

		window.setWindowAnimations(R.style.dialog_window_animation);

		// With FLAG_ALT_FOCUSABLE_IM set, the window would not take input-method focus and the
		// EditText could not raise the keyboard; the soft input mode then shows the keyboard as
		// soon as the window gets focus.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_commentsub, null);
		setContentView(mView);
		initView();
	}

	private void initView()
	{
		sub = (TextView) mView.findViewById(R.id.sub);
		sub.setOnClickListener(this);
		content = (EditText) mView.findViewById(R.id.content);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.sub :
				if (checkInput()) {
					submitComment();
					dismiss();
				}
				break;
		}
	}

	/**
	 * Validates the trimmed text, so input made only of spaces counts as empty: "  ok  " has
	 * length 2 and passes, while 101 characters are refused. Each rejection shows a toast and
	 * returns false, so the dialog stays open.
	 */
	private boolean checkInput()
	{
		String content = this.content.getText().toString().trim();
		if (content.length() == 0)
		{
			Toast.makeText(getContext(), "请先输入内容", Toast.LENGTH_SHORT).show();
		}
		else if (content.length() > 100)
		{
			Toast.makeText(getContext(), "评论内容不能多于100字", Toast.LENGTH_SHORT).show();
		}
		else
		{
			return true;
		}
		return false;
	}

	public void show(Comment comment, String article_id, int type,String...from)
	{
		// super.show() goes first because on the first show it runs onCreate, which inflates the
		// view and sets content; setting the hint before that would hit a null field.
		super.show();
		this.replyComment = comment;
		this.article_id = article_id;
		this.type = type;
		// When called with no trailing arguments, from is an empty array rather than null.
		this.from =from;
		
		if (comment != null && !TextUtils.isEmpty(comment.getNickname()))
		{
			this.content.setHint("@" + comment.getNickname());
		}
		else
		{
			this.content.setHint("写评论…");
		}
	}

	@Override
	public void dismiss()
	{
		super.dismiss();

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(content.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	/**
	 * Builds the form for the comment endpoint from the fields set in show and posts it; the
	 * answer arrives later in CommentHandler, after the dialog has already been dismissed.
	 */
	public void submitComment() {
		Map<String, Object> params = new HashMap<String, Object>();
		if (replyComment != null) {
			// Replies are kept one level deep. A top-level target (pid "0") becomes the parent
			// itself, and a nested target passes its own parent on: replying to id 57 with pid "0"
			// sends pid 57, and replying to id 60 with pid "57" also sends pid 57. An empty or
			// null pid sends no pid at all.
			String pid = replyComment.getPid();

			if ("0".equals(pid)) {
				pid = replyComment.getId();
			}
			if (!TextUtils.isEmpty(pid)) {
				params.put("pid", pid);
			}
			String nickname = replyComment.getNickname();
			params.put("nickname", nickname);
			if (replyComment.getUid() != null) {
				params.put("userid", replyComment.getUid());
			}
		} else {
			//分享回复不带userid，其余回复带上
			if (from == null || from.length == 0 || !"source".equals(from[0]))
				params.put("userid", article_id);
		}

		// The token is sent only for a logged-in user; otherwise the request goes out with no
		// token field.
		User user =  MyApplication.getInstance().getUser_2();
		if (user != null) {
			params.put("token", user.getToken());
		}
		params.put("type", type);
		params.put("article_id", article_id);
		// Concatenating with "" turns the Editable into a String, which the one-argument encode
		// then URL-encodes with the platform default charset.
		params.put("contents", URLEncoder.encode(""+content.getText()));
		HttpUtil.post(getContext(), "https://www.newsapp.example/api4/article/addComment", params, new CommentHandler(), "提交评论");
	}

	private class CommentHandler extends HttpResponseHandler
	{
		@Override
		public void onSuccess(String content) throws Exception
		{
			// Status 1 means success, with data holding the saved comment as JSON; for any other
			// status, data is treated as a message for the user.
			JSONObject json = new JSONObject(content);
			int status = json.optInt("status");
			String data = json.optString("data");
			switch (status)
			{
				case 1:
					Comment comment = JsonUtil.toBean(data, new TypeToken<Comment>(){});
					if (onSubSuccessListener != null) {
						onSubSuccessListener.success(comment);
					}
					Toast.makeText(getContext(), "评论发表成功", Toast.LENGTH_SHORT).show();
					// Because the text is cleared only here, a rejected or failed post keeps what
					// was typed in this dialog instance.
					CommentSubDialog.this.content.setText("");
					break;
				default:
					if (!TextUtils.isEmpty(data))
					{
						Toast.makeText(getContext(), data, Toast.LENGTH_SHORT).show();
					}
					break;
			}
		}

		@Override
		public void onFailure(Throwable error)
		{
			// The generic toast appears only when hasShowErrorToast returns false for this error,
			// so no second toast is added when it returns true.
			if (!HttpUtil.hasShowErrorToast(error))
			{
				Toast.makeText(getContext(), "评论发表失败", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Holds a single listener; a later setter call replaces the earlier one, and with null a
	 * success shows only the toast.
	 */
	private OnSubSuccessListener onSubSuccessListener;

	public void setOnSubSuccessListener(OnSubSuccessListener onSubSuccessListener)
	{
		this.onSubSuccessListener = onSubSuccessListener;
	}

	public interface OnSubSuccessListener
	{
		/**
		 * 提交成功
		 * @param comment 服务器给返回的comment，其包含评论id
		 */
		public void success(Comment comment);
	}
}
