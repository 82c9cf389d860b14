package com.tordavo.todayfocus.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tordavo.todayfocus.app.SettingInfo;

/**
 * The app's settings, kept in the SharedPreferences file SettingInfo.SETTING_TAG (the one
 * BaseActivity and SplashActivity also read).
 */
public class PreferencesConfig {
    private final SharedPreferences preferences;

    public PreferencesConfig(Context context) {
        preferences = context.getSharedPreferences(SettingInfo.SETTING_TAG, Context.MODE_PRIVATE);
    }

    /** false when absent. */
    public boolean getBool(String key) {
        return getBool(key, false);
    }

    public boolean getBool(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void setBool(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** null when absent. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    /** A null value removes the key. */
    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
