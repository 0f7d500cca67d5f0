// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Written from this project's callers; no map tiles are fetched.
package com.google.android.maps;

import android.graphics.Canvas;

/**
 * Something drawn over the map. MapView calls draw twice per frame: first with shadow true for
 * every overlay, then with shadow false.
 */
public abstract class Overlay {
	/**
	 * Returns true to ask for another frame right away. Draws nothing by default.
	 */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		// The add-on calls draw(canvas, mapView, shadow) here.
		return false;
	}
}
