package com.lorsaza.gphone.aCompass;

/**
 * Receives the outcome of a license check.
 */
public interface LicenseListener {
	void onAccepted();

	void onDenied();
}
