/*
 * Draws the current position on the map: an accuracy circle, blue for a GPS fix and red otherwise,
 * plus a marker that is either a dot or a compass arrow turned by the bearing. setLocation stores
 * the fix as a microdegree GeoPoint, recenters the map and requests a redraw. draw then projects
 * that point to pixels, and skips it when it lies outside the visible span. setLocation and draw
 * are synchronized on the overlay, so a draw sees location and geoPoint from the same update.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;

import com.lorsaza.gphone.aCompassPro.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

/**
 * Overlay support class for tracking and displaying current location in the
 * map view
 */
public final class LocationOverlay extends Overlay {
	private final MapView mapView;
	private Location location;
	private GeoPoint geoPoint;
	private Paint fillBluePaint;
	private Paint strokeBluePaint;
	private Paint fillRedPaint;
	private Paint strokeRedPaint;
	/**
	 * The constructor centers the bounds of both drawables on the origin, so drawing them after
	 * translating to a point centers them on that point.
	 */
	private Drawable dotDrawable;
	private Drawable compassDrawable;
	private boolean isGpsFix;
	private final Point screenPoint = new Point();
	private float bearing;
	private boolean showDot;

	public LocationOverlay(Context context, MapView mapView) {
		this.mapView = mapView;
		location = null;
		geoPoint = null;
		showDot = true;
		bearing = 0;

		dotDrawable = context.getResources().getDrawable(
				R.drawable.my_location_dot);
		int drawWidthHalf = dotDrawable.getIntrinsicWidth() / 2;
		int drawHeightHalf = dotDrawable.getIntrinsicHeight() / 2;
		dotDrawable.setBounds(-drawWidthHalf, -drawHeightHalf, drawWidthHalf,
				drawHeightHalf);

		compassDrawable = context.getResources().getDrawable(
				R.drawable.my_location_compass);
		drawWidthHalf = compassDrawable.getIntrinsicWidth() / 2;
		drawHeightHalf = compassDrawable.getIntrinsicHeight() / 2;
		compassDrawable.setBounds(-drawWidthHalf, -drawHeightHalf,
				drawWidthHalf, drawHeightHalf);

		fillBluePaint = new Paint();
		// Fills are mostly transparent (alpha 30 of 255) so the map stays readable under the
		// circle; the outlines use alpha 100.
		fillBluePaint.setARGB(30, 0, 0, 255);
		fillBluePaint.setStyle(Paint.Style.FILL);

		strokeBluePaint = new Paint();
		strokeBluePaint.setARGB(100, 0, 0, 255);
		strokeBluePaint.setStrokeWidth(2.5f);
		strokeBluePaint.setStyle(Paint.Style.STROKE);
		strokeBluePaint.setAntiAlias(true);

		fillRedPaint = new Paint();
		fillRedPaint.setARGB(30, 255, 0, 0);
		fillRedPaint.setStyle(Paint.Style.FILL);

		strokeRedPaint = new Paint();
		strokeRedPaint.setARGB(100, 255, 0, 0);
		strokeRedPaint.setStrokeWidth(2.5f);
		strokeRedPaint.setStyle(Paint.Style.STROKE);
		strokeRedPaint.setAntiAlias(true);
	}

	public final void setShowDot(boolean showDot) {
		this.showDot = showDot;
	}

	public final void setBearing(float bearing) {
		this.bearing = bearing;
	}

	/**
	 * A null location clears geoPoint, so draw stops showing anything; isGpsFix is stored either
	 * way.
	 */
	public final synchronized void setLocation(Location l, boolean isGpsFix) {
		location = l;
		if (location != null) {
			// Degrees become integer microdegrees, e.g. latitude 48.858 becomes 48858000.
			geoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6));
			mapView.getController().animateTo(geoPoint);
		} else {
			geoPoint = null;
		}
		this.isGpsFix = isGpsFix;
		// postInvalidate may be called from any thread and schedules a redraw.
		mapView.postInvalidate();
	}

	private boolean isGeoPointInMap() {
		GeoPoint center = mapView.getMapCenter();
		int longSpanHalf = mapView.getLongitudeSpan() / 2;
		int latSpanHalf = mapView.getLatitudeSpan() / 2;

		// Here top holds the larger latitude, the reverse of screen Rect use, so the test below
		// reads bottom <= latitude <= top; e.g. center latitude 10000000 with span 2000000 gives
		// bottom 9000000 and top 11000000.
		Rect centerMap = new Rect(center.getLongitudeE6() - longSpanHalf,
				center.getLatitudeE6() + latSpanHalf, center.getLongitudeE6()
						+ longSpanHalf, center.getLatitudeE6() - latSpanHalf);
		int latitude = geoPoint.getLatitudeE6();
		int longitude = geoPoint.getLongitudeE6();

		return (longitude >= centerMap.left) && (longitude <= centerMap.right)
				&& (latitude >= centerMap.bottom)
				&& (latitude <= centerMap.top);
	}

	private boolean shouldDraw() {
		return isGeoPointInMap();
	}

	@Override
	public final synchronized boolean draw(Canvas canvas, MapView mapView, boolean shadow,
			long when) {
		// Nothing is drawn on the shadow pass.
		if (!shadow) {
			if (geoPoint != null && shouldDraw()) {
				mapView.getProjection().toPixels(geoPoint, screenPoint);
				drawLocation(canvas, mapView, location, screenPoint.x, screenPoint.y);
			}
		}

		// Returning false asks the map for no immediate extra redraw.
		return false;
	}

	private void drawLocation(Canvas canvas, MapView mapView,
			Location currentLocation, int X, int Y) {
		// Without an accuracy value only the marker is drawn; metersToEquatorPixels turns the
		// accuracy radius in meters into pixels at the current zoom.
		if (currentLocation.hasAccuracy()) {
			final float radius = mapView.getProjection()
					.metersToEquatorPixels((int) currentLocation.getAccuracy());
			if (isGpsFix) {
				canvas.drawCircle(X, Y, radius, fillBluePaint);
				canvas.drawCircle(X, Y, radius, strokeBluePaint);
			} else {
				canvas.drawCircle(X, Y, radius, fillRedPaint);
				canvas.drawCircle(X, Y, radius, strokeRedPaint);
			}
		}
		drawMarker(canvas, X, Y);
	}

	private void drawMarker(Canvas canvas, int X, int Y) {
		// save current canvas matrix
		canvas.save(Canvas.MATRIX_SAVE_FLAG);

		// translate the coordinate system to the current location coords, where
		// the marker will be drawn
		canvas.translate(X, Y);

		if (showDot) {
			dotDrawable.draw(canvas);
		} else {
			// A NaN bearing falls back to the bearing carried by the location, which is non-null
			// here because draw only gets this far with a geoPoint.
			canvas.rotate(Float.isNaN(bearing)? location.getBearing() : bearing);
			compassDrawable.draw(canvas);
		}

		// restore to the previous canvas matrix
		canvas.restore();
	}
}
