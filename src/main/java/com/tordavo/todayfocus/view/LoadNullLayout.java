package com.tordavo.todayfocus.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

/**
 * The "nothing here" placeholder: a title, an optional remark and a button (@id/btn). The button
 * keeps its default word until setData says otherwise.
 */
public class LoadNullLayout extends LinearLayout {

	private TextView titleTxt;
	private TextView remarkTxt;
	private Button btn;

	public LoadNullLayout(Context context) {
		super(context);
		init(context);
	}

	public LoadNullLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		LayoutInflater.from(context).inflate(R.layout.load_null_layout, this);
		titleTxt = (TextView) findViewById(R.id.load_null_title);
		remarkTxt = (TextView) findViewById(R.id.load_null_remark);
		btn = (Button) findViewById(R.id.btn);
	}

	/**
	 * @param title the main line
	 * @param remark a second line, hidden when empty
	 * @param btnText the button's word; without it the button is hidden
	 * @param btnListener called when the button is clicked
	 */
	public void setData(String title, String remark, String btnText, View.OnClickListener btnListener) {
		titleTxt.setText(title);
		remarkTxt.setText(remark);
		remarkTxt.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
		btn.setText(btnText);
		btn.setVisibility(TextUtils.isEmpty(btnText) ? View.GONE : View.VISIBLE);
		btn.setOnClickListener(btnListener);
	}
}
