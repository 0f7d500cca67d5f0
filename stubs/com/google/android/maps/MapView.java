// Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry serves.
// Written from this project's callers; no map tiles are fetched.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A map in the Web-Mercator projection with 256-pixel tiles: the world is 256 * 2^zoom pixels
 * wide, and the centre point sits in the middle of the view. Instead of tiles it draws a plain
 * background with the tile edges (beige for the map, dark olive for satellite, red-tinted when
 * traffic is on), then the overlays.
 */
public class MapView extends ViewGroup {
	private static final int MAX_ZOOM = 21;
	private static final double TILE = 256;
	private static final double MAX_LAT = 85.05112878;
	private static final double EARTH_CIRCUMFERENCE_M = 40075016.686;

	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final Paint gridPaint = new Paint();
	private final Projection projection = new MercatorProjection();
	private volatile GeoPoint center = new GeoPoint(0, 0);
	private volatile int zoom = MAX_ZOOM - 2;
	private volatile boolean satellite;
	private volatile boolean traffic;

	/**
	 * The API key is ignored here, while the add-on needs a valid key to load tiles.
	 */
	public MapView(Context context, String apiKey) {
		super(context);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setStrokeWidth(1);
	}

	public MapController getController() {
		return controller;
	}

	/**
	 * The live list of overlays, drawn in order. Safe to change while the map draws.
	 */
	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		postInvalidate();
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setTraffic(boolean on) {
		traffic = on;
		postInvalidate();
	}

	public boolean isTraffic() {
		return traffic;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	/**
	 * This is fixed at 21 here, while the add-on's maximum depends on the map mode and the area
	 * shown.
	 */
	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	/**
	 * Latitude covered from the top edge to the bottom edge, in micro-degrees.
	 */
	public int getLatitudeSpan() {
		final double world = worldSize();
		final double cy = worldY(center.getLatitudeE6() / 1E6, world);
		final double top = Math.max(0, cy - getHeight() / 2.0);
		final double bottom = Math.min(world, cy + getHeight() / 2.0);
		return (int) Math.round((latitudeAt(top, world) - latitudeAt(bottom, world)) * 1E6);
	}

	/**
	 * Longitude covered from the left edge to the right edge, in micro-degrees, at most 360.
	 */
	public int getLongitudeSpan() {
		return (int) Math.round(Math.min(360.0, getWidth() * 360.0 / worldSize()) * 1E6);
	}

	public Projection getProjection() {
		return projection;
	}

	final void setCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			postInvalidate();
		}
	}

	final int setZoom(int level) {
		final int clamped = Math.max(1, Math.min(MAX_ZOOM, level));
		if (clamped != zoom) {
			zoom = clamped;
			postInvalidate();
		}
		return clamped;
	}

	private double worldSize() {
		return TILE * Math.pow(2, zoom);
	}

	private static double worldX(double longitude, double world) {
		return (longitude + 180) / 360 * world;
	}

	private static double worldY(double latitude, double world) {
		final double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
	}

	private static double latitudeAt(double y, double world) {
		return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
	}

	/**
	 * Children are never placed here, while the add-on positions them by MapView.LayoutParams.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// No child views: overlays are drawn, not laid out.
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		final int w = getWidth();
		final int h = getHeight();
		final double world = worldSize();
		final GeoPoint c = center;
		final double left = worldX(c.getLongitudeE6() / 1E6, world) - w / 2.0;
		final double top = worldY(c.getLatitudeE6() / 1E6, world) - h / 2.0;

		canvas.drawColor(satellite ? 0xFF3B4A2C : 0xFFF1EBDC);
		gridPaint.setColor(traffic ? 0xFFD03A2A : satellite ? 0xFF5E6B45 : 0xFFD8CFBA);
		for (double x = Math.ceil(left / TILE) * TILE; x < left + w; x += TILE) {
			canvas.drawLine((float) (x - left), 0, (float) (x - left), h, gridPaint);
		}
		for (double y = Math.max(0, Math.ceil(top / TILE) * TILE); y <= Math.min(world, top + h); y += TILE) {
			canvas.drawLine(0, (float) (y - top), w, (float) (y - top), gridPaint);
		}
		if (traffic) {
			canvas.drawColor(0x30FF2020);
		}

		final long when = getDrawingTime();
		boolean again = false;
		for (Overlay overlay : overlays) {
			again |= overlay.draw(canvas, this, true, when);
		}
		for (Overlay overlay : overlays) {
			again |= overlay.draw(canvas, this, false, when);
		}
		super.dispatchDraw(canvas);
		if (again) {
			postInvalidate();
		}
	}

	/**
	 * Reads the view's current centre, zoom and size on each call.
	 */
	private final class MercatorProjection implements Projection {
		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null) {
				out = new Point();
			}
			final double world = worldSize();
			final GeoPoint c = center;
			double dx = worldX(in.getLongitudeE6() / 1E6, world) - worldX(c.getLongitudeE6() / 1E6, world);
			// Take the shorter way round the date line.
			if (dx > world / 2) {
				dx -= world;
			} else if (dx < -world / 2) {
				dx += world;
			}
			final double dy = worldY(in.getLatitudeE6() / 1E6, world) - worldY(c.getLatitudeE6() / 1E6, world);
			out.set((int) Math.round(dx + getWidth() / 2.0), (int) Math.round(dy + getHeight() / 2.0));
			return out;
		}

		@Override
		public float metersToEquatorPixels(float meters) {
			return (float) (meters / (EARTH_CIRCUMFERENCE_M / worldSize()));
		}
	}
}
