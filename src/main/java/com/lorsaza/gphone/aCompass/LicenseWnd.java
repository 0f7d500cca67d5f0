package com.lorsaza.gphone.aCompass;

import android.app.Activity;

import com.lorsaza.gphone.license.LicenseObfuscator;
import com.lorsaza.gphone.license.LicenseStore;

/**
 * Decides whether a window may run. Started from MainWnd, the license check has passed there;
 * otherwise the stored license must not have expired.
 */
public final class LicenseWnd {
	final void check(Activity activity, LicenseListener listener) {
		// When MainWnd's handler started this window the extra is true, and the stored license is
		// not read.
		boolean valid = activity.getIntent().getBooleanExtra(ArWnd.EXTRA_START_FROM_MAIN, false);
		if (!valid) {
			LicenseStore store = new LicenseStore(activity, new LicenseObfuscator(MainWnd.salt,
					activity.getPackageName(), MainWnd.getDeviceId(activity)));
			// An expiry equal to the current time still counts as valid.
			valid = store.getExpiry() >= System.currentTimeMillis();
		}
		if (valid) {
			listener.onAccepted();
		} else {
			listener.onDenied();
		}
	}
}
