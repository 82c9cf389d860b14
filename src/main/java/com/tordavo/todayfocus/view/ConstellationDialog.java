/*
 * When the dialog is created it is filled, with no title, with one tappable item for each entry of
 * a string array. Each item sends its click to this dialog, which closes and passes the item on.
 */
package com.tordavo.todayfocus.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

/**
 * Lists the twelve constellations. A tap closes the dialog and hands the tapped TextView to the
 * listener, which reads the name from its text.
 */
public class ConstellationDialog extends Dialog implements View.OnClickListener {

	private View.OnClickListener listener;

	public ConstellationDialog(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_constellation);
		ViewGroup listLayout = (ViewGroup) findViewById(R.id.constellationLayout);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (String name : getContext().getResources().getStringArray(R.array.rest_constellations)) {
			// Inflating against listLayout without attaching gives the item that parent's layout
			// params before addView adds it.
			TextView item = (TextView) inflater.inflate(R.layout.item_constellation, listLayout, false);
			item.setText(name);
			item.setOnClickListener(this);
			listLayout.addView(item);
		}
	}

	@Override
	public void onClick(View v) {
		// Closing comes first, so the listener runs after the dialog is gone; a null listener just
		// closes.
		dismiss();
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
