/*
 * Shows a full-width panel at the bottom of the screen, and every button dismisses it first.
 * Cancel does nothing more, and copy puts the url on the clipboard with the title as its label.
 * Every other button builds one plain-text message and opens the system chooser. setContent stores
 * the strings the buttons read later, so it has to be called before a button is pressed.
 */
package com.tordavo.todayfocus.view;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.tordavo.todayfocus.R;

/**
 * A bottom sheet for sharing a page: each target hands title, text and link to the system share
 * sheet (no third-party share service is built in), "copy" puts the link on the clipboard.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

	protected String title;
	protected String text;
	protected String imageUrl;
	protected String imagePath;
	protected String url;

	public ShareDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature has to be requested before content is set, which is why this comes
		// before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		Window window = getWindow();
		// The transparent window background lets the layout's own shape show at the edges, and the
		// width below spans the whole display.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = getContext().getResources().getDisplayMetrics().widthPixels;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.dialog_window_animation);
		int[] ids = { R.id.weixinFriendBtn, R.id.weixinMomentBtn, R.id.weiboBtn, R.id.qqBtn, R.id.qqZoneBtn, R.id.copyBtn, R.id.cancelBtn };
		// Every id in the list must exist in dialog_share, otherwise findViewById returns null and
		// this line throws.
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * @param imagePath a local image file, or null
	 */
	public void setContent(String title, String text, String imageUrl, String imagePath, String url) {
		this.title = title;
		this.text = text;
		this.imageUrl = imageUrl;
		this.imagePath = imagePath;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		// Dismissed before acting, whichever button was pressed.
		dismiss();
		switch (v.getId()) {
		case R.id.cancelBtn:
			break;
		case R.id.copyBtn:
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(title, url));
			Toast.makeText(getContext(), "链接已复制", Toast.LENGTH_SHORT).show();
			break;
		default:
			share();
			break;
		}
	}

	private void share() {
		// Joins the non-empty parts among title, text and url with newlines. For example, title
		// "A", empty text and url "u" give "A\nu", and all three empty give an empty message.
		StringBuilder body = new StringBuilder();
		if (!TextUtils.isEmpty(title)) {
			body.append(title);
		}
		if (!TextUtils.isEmpty(text)) {
			body.append(body.length() == 0 ? "" : "\n").append(text);
		}
		if (!TextUtils.isEmpty(url)) {
			body.append(body.length() == 0 ? "" : "\n").append(url);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		Intent chooser = Intent.createChooser(intent, getContext().getString(R.string.main_share_title));
		// The flag lets the chooser start from a context that is not an Activity.
		chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(chooser);
	}
}
