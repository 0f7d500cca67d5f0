package com.lorsaza.gphone.aCompass;

/**
 * Either answer of the license server posts message 143, whose strict recheck of the stored
 * license decides.
 */
final class MainWndEventListener implements LicenseListener {
	final MainWnd owner;

	MainWndEventListener(MainWnd owner) {
		this.owner = owner;
	}

	@Override
	public final void onAccepted() {
		// Both outcomes post the same message, so only the recheck in message 143 decides.
		owner.postToHandler(143, null);
	}

	@Override
	public final void onDenied() {
		owner.postToHandler(143, null);
	}
}
