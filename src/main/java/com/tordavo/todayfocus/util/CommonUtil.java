package com.tordavo.todayfocus.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Shared image-loading options and item sizes.
 */
public class CommonUtil {

    /** Image options cached in memory and on disk, honouring EXIF orientation; callers build() it. */
    public static DisplayImageOptions.Builder getImageBuilder() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true);
    }

    /** getImageBuilder() drawing the image with rounded corners of cornerRadiusPixels px. */
    public static DisplayImageOptions.Builder getRoundedImageBuilder(int cornerRadiusPixels) {
        return getImageBuilder().displayer(new RoundedBitmapDisplayer(cornerRadiusPixels));
    }

    /**
     * Height in px of a list item's full-width big image, at the 1.75:1 cover ratio of the lists
     * (e.g. 1080 px wide gives 617 px).
     */
    public static int getItemImageHeight(Context context) {
        return (int) (ScreenUtils.getScreenWidth(context) / 1.75f);
    }
}
