/*
 * A full-width bottom sheet whose four rows share one onClick. Each action row is mapped to a
 * position and passed to the listener, while the cancel row only dismisses. The window is set up
 * in onCreate: no title, a transparent background, screen width, bottom gravity and a slide
 * animation style.
 */
package com.tordavo.todayfocus.ui.newsDetail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tordavo.todayfocus.R;

/**
 * The ad page's menu sheet: reload (0), share (1), open in the browser (2), cancel. The listener
 * gets the position of the chosen row; cancel only closes the sheet.
 */
public class StationAdvertisingDialog extends Dialog implements View.OnClickListener {

	public interface OnButtonClickListener {
		void onClick(int pos);
	}

	private OnButtonClickListener onButtonClickListener;

	public StationAdvertisingDialog(Context context) {
		super(context);
	}

	public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
		this.onButtonClickListener = onButtonClickListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_stationadvertising);
		Window window = getWindow();
		// The transparent background lets only the layout's own drawing show, with no default
		// dialog frame.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		WindowManager.LayoutParams params = window.getAttributes();
		// The screen width and bottom gravity make the sheet span the screen along its bottom
		// edge.
		params.width = getContext().getResources().getDisplayMetrics().widthPixels;
		params.gravity = Gravity.BOTTOM;
		window.setAttributes(params);
		window.setWindowAnimations(R.style.dialog_window_animation);
		int[] ids = { R.id.dialog_sad_refresh, R.id.dialog_sad_share, R.id.dialog_sad_openbybrowser, R.id.dialog_sad_cancle };
		for (int id : ids) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int pos;
		switch (v.getId()) {
		case R.id.dialog_sad_refresh:
			pos = 0;
			break;
		case R.id.dialog_sad_share:
			pos = 1;
			break;
		case R.id.dialog_sad_openbybrowser:
			pos = 2;
			break;
		// The cancel row, or any other id, closes the sheet without calling the listener.
		default:
			dismiss();
			return;
		}
		// With a listener set, the sheet stays open and closing it is left to the listener;
		// without one, every row just closes it.
		if (onButtonClickListener != null) {
			onButtonClickListener.onClick(pos);
		} else {
			dismiss();
		}
	}
}
