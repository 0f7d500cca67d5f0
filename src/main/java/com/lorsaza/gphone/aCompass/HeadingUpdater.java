package com.lorsaza.gphone.aCompass;

/**
 * Pushes heading changes to the compass view.
 */
final class HeadingUpdater implements HeadingListener {
	final ArWnd activity;

	HeadingUpdater(final ArWnd activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onHeadingChanged(float heading) {
		activity.compassView.setBearing(heading);
	}
}
