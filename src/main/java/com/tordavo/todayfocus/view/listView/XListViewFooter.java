package com.tordavo.todayfocus.view.listView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tordavo.todayfocus.R;

/**
 * The "load more" row under a list: a hint text and a spinner. XListView adds one as its footer,
 * and a page can also place one in its layout on its own (ActivitysDetailActivity) and drive it
 * with setState/getState.
 */
public class XListViewFooter extends LinearLayout {

	/** Idle: more can be loaded. */
	public static final int STATE_NORMAL = 0;
	/** A page is being loaded. */
	public static final int STATE_LOADING = 1;
	/** The last load failed; a click retries. */
	public static final int STATE_FAILED = 2;
	/** Every page has been loaded. */
	public static final int STATE_COMPLETE = 3;

	private View contentView;
	private View progressBar;
	private TextView hintView;
	private int state = STATE_NORMAL;

	public XListViewFooter(Context context) {
		super(context);
		init(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		contentView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		addView(contentView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		progressBar = contentView.findViewById(R.id.xlistview_footer_progressbar);
		hintView = (TextView) contentView.findViewById(R.id.xlistview_footer_hint_textview);
		setState(STATE_NORMAL);
	}

	public void setState(int state) {
		this.state = state;
		progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		switch (state) {
		case STATE_LOADING:
			hintView.setText(R.string.xlistview_footer_hint_refreshing);
			break;
		case STATE_FAILED:
			hintView.setText(R.string.xlistview_footer_hint_failed);
			break;
		case STATE_COMPLETE:
			hintView.setText(R.string.xlistview_footer_hint_complete);
			break;
		default:
			this.state = STATE_NORMAL;
			hintView.setText(R.string.xlistview_footer_hint_normal);
			break;
		}
	}

	public int getState() {
		return state;
	}

	/** Shows or hides the row's content; a hidden footer takes no height. */
	void setContentVisible(boolean visible) {
		contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
