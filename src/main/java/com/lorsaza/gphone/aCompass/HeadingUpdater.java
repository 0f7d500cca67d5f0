package com.lorsaza.gphone.aCompass;

/**
 * Pushes heading changes to the map, which turns with them.
 */
final class HeadingUpdater implements HeadingListener {
	final ArWnd activity;

	HeadingUpdater(final ArWnd activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onHeadingChanged(float heading) {
		activity.mapController.setBearing(heading);
	}
}
