package com.lorsaza.gphone.aCompass;

import android.os.Build;

/**
 * Device facts from Donut on, kept apart so older platforms never load Build.MANUFACTURER.
 */
final class DeviceInfo {
	private static DeviceInfo instance;

	static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	String getManufacturer() {
		// Callers must not load this class below Donut.
		return Build.MANUFACTURER;
	}
}
