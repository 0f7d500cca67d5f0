// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Written from this project's callers; no map tiles are fetched.
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between map coordinates and the MapView's pixels.
 */
public interface Projection {
	/**
	 * Pixel position of in, relative to the view's top-left corner. Fills out, or a new Point if
	 * out is null, and returns it.
	 */
	Point toPixels(GeoPoint in, Point out);

	/**
	 * How many pixels the distance covers at the equator at the current zoom.
	 */
	float metersToEquatorPixels(float meters);
}
