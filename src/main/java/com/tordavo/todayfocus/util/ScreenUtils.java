package com.tordavo.todayfocus.util;

import android.content.Context;

/**
 * Screen measurements.
 */
public class ScreenUtils {

    /** The screen width in px (e.g. 1080 px). */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
