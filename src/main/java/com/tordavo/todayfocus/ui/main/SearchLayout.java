package com.tordavo.todayfocus.ui.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordavo.todayfocus.R;

/**
 * The search panel of the discover page. The keyboard's search action opens the results for the
 * typed keyword, as the side menu's search box does; the close button goes back to the tags.
 */
public class SearchLayout extends LinearLayout implements View.OnClickListener {

	private NewsFindFragment fragment;
	private EditText keywordEdt;

	public SearchLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.news_find_search, this);
		keywordEdt = (EditText) findViewById(R.id.keywordTxt);
		findViewById(R.id.hideSearchLayout).setOnClickListener(this);
		keywordEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search(keywordEdt.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}

	public void setFragment(NewsFindFragment fragment) {
		this.fragment = fragment;
	}

	private void search(String keyword) {
		// A blank keyword opens nothing.
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(getContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(getContext(), SearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		getContext().startActivity(intent);
	}

	/**
	 * Shows the soft keyboard for the keyword box, or hides it.
	 */
	public void showInputMethod(boolean show) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}
		if (show) {
			keywordEdt.requestFocus();
			imm.showSoftInput(keywordEdt, InputMethodManager.SHOW_IMPLICIT);
		} else {
			keywordEdt.clearFocus();
			imm.hideSoftInputFromWindow(keywordEdt.getWindowToken(), 0);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.hideSearchLayout && fragment != null) {
			fragment.changeLayout(false);
		}
	}
}
