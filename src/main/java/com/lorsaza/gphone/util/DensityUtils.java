package com.lorsaza.gphone.util;

import android.content.res.Resources;
import android.os.Build;

/**
 * Platform level and screen density.
 */
public final class DensityUtils {
	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Converts density-independent pixels to pixels on this screen.
	 */
	public static float dpToPx(float dp) {
		// 10 dp at density 2.0 gives 20 px; this uses the system display metrics.
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}
