/*
 * Turns a license result into activity actions: a denial finishes the activity, and an acceptance
 * calls onLicenseAccepted.
 */
package com.lorsaza.gphone.aCompass;

final class LicenseHandler implements LicenseListener {
	final ArWnd activity;

	LicenseHandler(final ArWnd activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onDenied() {
		activity.finish();
	}

	@Override
	public final void onAccepted() {
		activity.onLicenseAccepted();
	}
}
