package com.lorsaza.gphone.aCompass;

import android.content.Context;

/**
 * The map modes of the display dialog, in the order of R.array.map_modes.
 */
final class PrefActions {
	/** No map. */
	static void setNoMap(Context context) {
		// These values must match the getMapMode codes that refreshViews reads.
		PrefWnd.setMapMode(context, 0);
	}

	/** The map turns with the heading. */
	static void setRotatingMap(Context context) {
		PrefWnd.setMapMode(context, 1);
	}

	/** North up. */
	static void setNorthUpMap(Context context) {
		PrefWnd.setMapMode(context, 2);
	}
}
