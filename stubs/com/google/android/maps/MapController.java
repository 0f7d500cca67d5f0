// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Written from this project's callers; no map tiles are fetched.
package com.google.android.maps;

/**
 * Moves and zooms a MapView.
 */
public final class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * Centres the map on the point at once; there is no animation.
	 */
	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	/**
	 * Sets the zoom, clamped to 1..getMaxZoomLevel(), and returns the level now in use.
	 */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	public boolean zoomIn() {
		final int old = mapView.getZoomLevel();
		return mapView.setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		final int old = mapView.getZoomLevel();
		return mapView.setZoom(old - 1) != old;
	}
}
