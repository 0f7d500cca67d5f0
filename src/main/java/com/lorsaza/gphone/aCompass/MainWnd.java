/*
 * Implements the license check for the main activity. It builds a LicenseStore from the salt, the
 * package name and the device ID, and accepts a stored expiry through isLicensed. Otherwise it
 * starts a LicenseVerifier that reports through MainWndEventListener. handleMessage responds to
 * code 133, licensed, by publishing the expiry and scheduling a recheck. It responds to 143 with a
 * strict recheck, and to 123, an error, with a toast and finish.
 */
package com.lorsaza.gphone.aCompass;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Message;
import android.provider.Settings;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsaza.gphone.aCompassPro.R;
import com.lorsaza.gphone.license.LicenseError;
import com.lorsaza.gphone.license.LicenseObfuscator;
import com.lorsaza.gphone.license.LicenseStore;
import com.lorsaza.gphone.license.LicenseVerifier;

public class MainWnd extends MainBaseWnd {
	/**
	 * You must pass a good salt.
	 */
	public static final byte[] salt = { 0, 0, 0, 0, 0, 0, 0,
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, };

	private LicenseVerifier licenseChecker;
	private LicenseStore licenseStore;
	/**
	 * Cached for the life of the process after the first lookup; a null result is not cached, so
	 * the lookup is retried.
	 */
	private static String cachedAndroidId;

	private static final String TAG = MainWnd.class.getSimpleName();

	/**
	 * A helper method to generate user specific information.
	 */
	public static String getDeviceId(Context context) {
		String deviceId;
		if (null != cachedAndroidId) {
			deviceId = cachedAndroidId;
		} else {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			cachedAndroidId = deviceId;
		}

		return deviceId;
	}

	/**
	 * @return true if package is verified.
	 */
	private boolean verifyPackage() {
		return true;
	}

	@Override
	protected final boolean checkLicense() {
		final String deviceId = getDeviceId(this);

		if (!verifyPackage()) {
			// error
			postToHandler(123, LicenseError.ILLEGAL_PACKAGE);
			return false;
		}

		// isLicensed rebuilds the store with the same inputs, so both paths read the same stored
		// values.
		licenseStore = new LicenseStore(this, new LicenseObfuscator(salt, getPackageName(), deviceId));
		if (isLicensed(false)) {
			// valid
			postToHandler(133, null);
			return false;
		}

		licenseChecker = new LicenseVerifier(this, licenseStore, getString(R.string.lc_public_key));

		startVerification();

		// Always returns false; the outcome is delivered only through handler messages.
		return false;
	}

	/**
	 * In non-strict mode, the license is valid if the expiry is still ahead, or if it has passed
	 * but the last check was under 8 hours (28800000 ms) ago. In strict mode, it is valid if the
	 * expiry lies within 30 days (2592000000 ms) either side of now, so an expiry 10 days ago
	 * passes. An expiry of zero or less fails in both modes.
	 */
	private boolean isLicensed(boolean strict) {
		final String deviceId = getDeviceId(this);
		licenseStore = new LicenseStore(this, new LicenseObfuscator(salt, getPackageName(), deviceId));

		long now = System.currentTimeMillis();
		long expiry = licenseStore.getExpiry();
		if (expiry <= 0) {
			return false;
		}

		boolean valid = false;
		long diff = expiry - now;
		if (strict) {
			if (Math.abs(diff) <= 2592000000L) {
				// within (+, -) 30day
				valid = true;
			}
		} else {
			if (diff >= 0) {
				valid = true;
			} else {
				// expired, but last checked less than 8 hours ago.
				long ndiff = now - licenseStore.getLastCheckTime();
				// ndiff >= 0 rejects a last check time that lies in the future.
				if (ndiff >= 0 && ndiff < 28800000L) {
					valid = true;
				}
			}
		}

		return valid;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != licenseChecker) {
			// licenseChecker is set only once verification has started, and nulling it makes
			// destroy run at most once.
			licenseChecker.destroy();
			licenseChecker = null;
		}
	}

	@Override
	protected final void handleMessage(final Message msg) {
		if (133 == msg.what) {
			// valid
			App.getInstance().setLicenseExpiry(licenseStore.getExpiry());
			scheduleRecheck();
		} else if (143 == msg.what) {
			// recheck
			if (isLicensed(true)) {
				// A passing strict recheck refreshes the last check time, which restarts the
				// 8-hour grace period of the non-strict check.
				LicenseStore.setLastCheckTime(this, System.currentTimeMillis());
				postToHandler(133, null);
			} else {
				showNoLicenseDialog();
			}
		} else if (123 == msg.what) {
			// error
			Toast.makeText(this,
					getString(R.string.lc_app_error, (LicenseError) msg.obj),
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Must run after checkLicense has created licenseChecker.
	 */
	final void startVerification() {
		licenseChecker.verify(new MainWndEventListener(this));

		TextView tv = (TextView) findViewById(R.id.msg);
		tv.setText(getString(R.string.lc_checking));
	}

	/**
	 * The dialog is non-cancelable and offers buy, retry and close, each handled by its own
	 * listener class.
	 */
	private void showNoLicenseDialog() {
		// no license, ask user
		new AlertDialog.Builder(MainWnd.this).setCancelable(false).setTitle(
				R.string.lc_no_license_title).setMessage(
				R.string.lc_no_license_desc).setPositiveButton(
				R.string.buy, new MarketClickListener(MainWnd.this)).setNeutralButton(
				R.string.retry, new DismissRetryClickListener(MainWnd.this)).setNegativeButton(
				R.string.close, new FinishClickListener(MainWnd.this)).show();
	}
}
