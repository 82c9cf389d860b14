package com.tordavo.todayfocus.util;

import android.content.Context;

/**
 * dp to px conversion.
 */
public class DensityUtils {

    /** The px size of dp on this screen, rounded (e.g. 14dp at density 3.0 gives 42 px). */
    public static int dp2Px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
