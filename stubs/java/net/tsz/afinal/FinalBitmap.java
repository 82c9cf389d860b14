// Stand-in for the image loader net.tsz.afinal.FinalBitmap: create returns the one instance; it
// loads nothing (the app shows its images with other loaders).
package net.tsz.afinal;

import android.content.Context;

public class FinalBitmap {

	private static FinalBitmap instance;

	private FinalBitmap() {
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap();
		}
		return instance;
	}
}
