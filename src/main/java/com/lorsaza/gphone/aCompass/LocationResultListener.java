package com.lorsaza.gphone.aCompass;

import android.location.Location;

/**
 * Receives each fix that the location view takes, with whether it is a good GPS fix.
 */
interface LocationResultListener {
	void onLocationChanged(Location loc, boolean accurate);
}
