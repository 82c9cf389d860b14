package com.tordavo.todayfocus.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

/**
 * Confirm dialog: a message with a positive and a negative button, set up in builder style,
 * e.g. new CustomDialog(ctx).setMsg(..).setPositiveButton(..).setNegativeButton(.., null).show().
 * Either button dismisses the dialog, then calls its listener if there is one.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private String msg;
	private String positiveText, negativeText;
	private DialogInterface.OnClickListener positiveListener, negativeListener;

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog setMsg(String msg) {
		this.msg = msg;
		return this;
	}

	public CustomDialog setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		positiveText = text;
		positiveListener = listener;
		return this;
	}

	public CustomDialog setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		negativeText = text;
		negativeListener = listener;
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_custom);
		((TextView) findViewById(R.id.dialog_hint_text)).setText(msg);
		Button positiveButton = (Button) findViewById(R.id.positiveButton);
		Button negativeButton = (Button) findViewById(R.id.negativeButton);
		// A button with no text keeps the layout's default word.
		if (positiveText != null) {
			positiveButton.setText(positiveText);
		}
		if (negativeText != null) {
			negativeButton.setText(negativeText);
		}
		positiveButton.setOnClickListener(this);
		negativeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.positiveButton) {
			if (positiveListener != null) {
				positiveListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
			}
		} else if (negativeListener != null) {
			negativeListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
		}
	}
}
