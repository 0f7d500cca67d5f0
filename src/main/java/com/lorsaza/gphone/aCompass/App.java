package com.lorsaza.gphone.aCompass;

import android.app.Application;
import android.content.Context;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Holds the application's name, version and build flags, which a subclass loads at start-up.
 */
public abstract class App extends Application {
	private static App instance;

	String appName;
	int majorVersion;
	int minorVersion;
	int versionCode;
	String buildDate;
	String buildTime;
	boolean upgradeEnabled;
	boolean sonyEricssonOnly;
	LicenseWnd licenseWnd;
	private long licenseExpiry;

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before loadAppInfo runs, so getInstance works from there on; before this it returns
		// null.
		instance = this;
		loadAppInfo();
	}

	/**
	 * Sets the name, version and build flags from the resources.
	 */
	protected abstract void loadAppInfo();

	public static App getInstance() {
		return instance;
	}

	/**
	 * Promo dialogs show only when upgrade prompts are on.
	 */
	final boolean isPromoEnabled() {
		return upgradeEnabled;
	}

	final void setLicenseExpiry(long expiry) {
		licenseExpiry = expiry;
	}

	/**
	 * The market id of this app is its package name.
	 */
	final String getMarketAppId() {
		return getPackageName();
	}

	/**
	 * One of Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
	 */
	public static int getOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Bit 1 asks to remap the sensor X/Y axes (display turned 90 or 270 degrees), bit 2 to flip
	 * them (turned 180 or 270 degrees).
	 */
	public static int getOrientationFlags(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Example: ROTATION_270 sets both bits and gives 3, ROTATION_180 gives 2, and ROTATION_0
		// or an unknown value gives 0, meaning no remapping.
		switch (wm.getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			return 1;
		case Surface.ROTATION_180:
			return 2;
		case Surface.ROTATION_270:
			return 3;
		default:
			return 0;
		}
	}
}
