package com.lorsaza.gphone.aCompass;

import android.location.Location;

/**
 * The compass always receives the fix. The location view is given null when the fix is not
 * accurate, which hides it.
 */
final class LocationUpdater implements LocationResultListener {
	final ArWnd activity;

	LocationUpdater(final ArWnd activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onLocationChanged(Location loc, boolean accurate) {
		activity.compassView.setLocation(loc, accurate);
        activity.locationView.setLocation(accurate ? loc : null);
	}
}
