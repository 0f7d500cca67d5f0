package com.lorsaza.gphone.aCompass;

import android.location.Location;

/**
 * The map always receives the fix. The speed display is given null when the fix is not
 * accurate, which hides it.
 */
final class LocationUpdater implements LocationResultListener {
	final ArWnd activity;

	LocationUpdater(final ArWnd activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onLocationChanged(Location loc, boolean accurate) {
		activity.mapController.setLocation(loc, accurate);
        activity.speedDisplay.setLocation(accurate ? loc : null);
	}
}
