/*
 * Fills the App's identity fields from string resources, parsing the version numbers as integers.
 * It also turns off the upgrade and single-maker flags and installs a LicenseWnd.
 */
package com.lorsaza.gphone.aCompass;

import android.content.res.Resources;

import com.lorsaza.gphone.aCompassPro.R;

public class MainApp extends App {
	@Override
	protected final void loadAppInfo() {
		final Resources r = getResources();

		appName = r.getString(R.string.app_name);
		// parseInt throws NumberFormatException if a version resource is not a plain integer.
		majorVersion = Integer.parseInt(r.getString(R.string.app_major_version));
		minorVersion = Integer.parseInt(r.getString(R.string.app_minor_version));
		versionCode = Integer.parseInt(r.getString(R.string.app_version_code));
		buildDate = r.getString(R.string.app_build_date);
		buildTime = r.getString(R.string.app_build_time);

		upgradeEnabled = false;
		sonyEricssonOnly = false;

		licenseWnd = new LicenseWnd();
	}
}
