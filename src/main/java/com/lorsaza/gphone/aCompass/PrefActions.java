package com.lorsaza.gphone.aCompass;

import android.content.Context;

/**
 * The map modes of the display dialog, in the order of R.array.map_modes.
 */
final class PrefActions {
	/** No map. */
	static void applyFirstChoice(Context context) {
		PrefWnd.setMapMode(context, 0);
	}

	/** The map turns with the heading. */
	static void applySecondChoice(Context context) {
		PrefWnd.setMapMode(context, 1);
	}

	/** North up. */
	static void applyThirdChoice(Context context) {
		PrefWnd.setMapMode(context, 2);
	}
}
