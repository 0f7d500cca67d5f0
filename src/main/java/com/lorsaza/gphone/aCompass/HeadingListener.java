package com.lorsaza.gphone.aCompass;

/**
 * Receives each heading that the direction view shows, in degrees.
 */
interface HeadingListener {
	void onHeadingChanged(float heading);
}
