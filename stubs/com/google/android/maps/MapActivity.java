// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Written from this project's callers; no map tiles are fetched.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity for screens that hold a MapView.
 */
public abstract class MapActivity extends Activity {
	/**
	 * Whether the activity shows route information.
	 */
	protected abstract boolean isRouteDisplayed();
}
