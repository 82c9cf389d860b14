/*
 * Shared base for the app's screens: it removes the title bar, keeps the activity as a context for
 * toasts, picks a day or night theme from saved settings, and lets layout click handlers close the
 * screen.
 */
package com.tordavo.todayfocus.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.tordavo.todayfocus.R;
import com.tordavo.todayfocus.app.SettingInfo;

public class BaseActivity extends FragmentActivity {

	protected Context context;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before content is set, so subclasses call
		// super.onCreate before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
	}

	public void showToast(String toast) {
		Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Takes effect only when called before setContentView; the night flag defaults to false.
	 */
	protected void setTheme() {
		SharedPreferences preferences = getSharedPreferences(
				SettingInfo.SETTING_TAG, Activity.MODE_PRIVATE);
		boolean isNightMode = preferences.getBoolean(SettingInfo.NIGHT_TAG,
				false);
		if (isNightMode) {
			setTheme(R.style.BrowserThemeNight);
		} else {
			setTheme(R.style.BrowserThemeDefault);
		}
	}

	public void onBack(View view) {
		finish();
	}

}
