/*
 * Builds a picture-source dialog from its own layout with two choices and a cancel item. Each
 * choice gets a caption and a listener through the button setters, and a tap goes through onClick,
 * which calls the matching listener with BUTTON_NEGATIVE or BUTTON_POSITIVE or, when that item has
 * no listener, just dismisses.
 */
package com.tordavo.todayfocus.util.imageSelector;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

/**
 * Asks where a picture comes from: the negative choice (the gallery, as the callers use it) or
 * the positive one (the camera). A choice calls its listener, which dismisses the dialog itself;
 * cancel just dismisses.
 */
public class AvatorDialog extends Dialog implements View.OnClickListener {

	private TextView titleTxt, chooseTxt, photoTxt;
	private DialogInterface.OnClickListener negativeListener, positiveListener;

	public AvatorDialog(Context context) {
		super(context);
		// The window feature must be requested before setContentView; the title then lives in the
		// layout's own TextView, which setTitle writes to.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_select_image);
		titleTxt = (TextView) findViewById(R.id.dialog_select_image_title);
		chooseTxt = (TextView) findViewById(R.id.layout_choose);
		photoTxt = (TextView) findViewById(R.id.layout_photo);
		chooseTxt.setOnClickListener(this);
		photoTxt.setOnClickListener(this);
		findViewById(R.id.layout_cancel).setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		titleTxt.setText(title);
	}

	public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		chooseTxt.setText(text);
		negativeListener = listener;
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		photoTxt.setText(text);
		positiveListener = listener;
	}

	@Override
	public void onClick(View v) {
		DialogInterface.OnClickListener listener = null;
		int which = 0;
		switch (v.getId()) {
		case R.id.layout_choose:
			listener = negativeListener;
			which = DialogInterface.BUTTON_NEGATIVE;
			break;
		case R.id.layout_photo:
			listener = positiveListener;
			which = DialogInterface.BUTTON_POSITIVE;
			break;
		default:
			break;
		}
		// A set listener must dismiss the dialog itself, since this path does not; the cancel item
		// and a choice with no listener both end in dismiss.
		if (listener != null) {
			listener.onClick(this, which);
		} else {
			dismiss();
		}
	}
}
