/*
 * Exercises the rotating map in ArWnd under Robolectric. Each test builds ArWnd with the
 * start-from-main extra and drains the main looper. It then takes the MapRotateLayout from the map
 * frame, the owner's MapView and the shadow LocationManager. Fixes go in through that shadow
 * manager. Drawing goes through a Canvas subclass that records each rotate(float) into the shared
 * turns list, so a test can check the rotation applied and the colours drawn in one pass. Settings
 * kept across launches, such as zoom and layers, are checked by calling start again, which builds
 * a fresh activity.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import static android.graphics.Color.blue;
import static android.graphics.Color.red;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.lorsaza.gphone.aCompass.ArWnd;
import com.lorsaza.gphone.aCompassPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Cleared at the start of every draw, so it holds only the rotations from the latest drawing.
	 */
	private final List<Float> turns = new ArrayList<>();
	private ArWnd a;
	private ViewGroup frame;
	private MapRotateLayout layout;
	private MapView map;
	private ShadowLocationManager lm;

	/**
	 * setup() runs create, start and resume. The idle runs work the activity posted, so views and
	 * listeners exist before they are read. The map frame's first child must be a MapRotateLayout
	 * or the cast fails.
	 */
	private ActivityController<ArWnd> start() {
		ActivityController<ArWnd> c = Robolectric.buildActivity(ArWnd.class,
				new Intent().putExtra(ArWnd.EXTRA_START_FROM_MAIN, true)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		a = c.get();
		frame = a.findViewById(R.id.map_frame);
		layout = (MapRotateLayout) frame.getChildAt(0);
		// The MapView is reached through the layout's owner, not looked up by id.
		map = layout.owner.mapView;
		lm = shadowOf(a.getSystemService(LocationManager.class));
		return c;
	}

	/**
	 * Always reports the same position, 48.5 N, 2.25 E, so tests can assert the map centre. Only
	 * the provider and accuracy vary. The idle lets location listeners run before the caller
	 * checks anything.
	 */
	private void fix(String provider, float accuracy) {
		Location l = new Location(provider);
		l.setLatitude(48.5);
		l.setLongitude(2.25);
		l.setAccuracy(accuracy);
		l.setTime(System.currentTimeMillis());
		lm.simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The bitmap takes the view's current size, so the view must already be laid out:
	 * Bitmap.createBitmap throws on a zero width or height.
	 */
	private Bitmap draw(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		turns.clear();
		// Only rotate(float) is overridden, so turns records only calls to that overload.
		v.draw(new Canvas(b) {
			@Override
			public void rotate(float degrees) {
				turns.add(degrees);
				super.rotate(degrees);
			}
		});
		return b;
	}

	// Below 0 on the blue accuracy disc, above 40 on the red one, between on the bare map.
	private static int tint(int pixel) {
		// Example: a pure blue pixel gives 0 - 255 = -255, a pure red one 255, and a grey one 0.
		return red(pixel) - blue(pixel);
	}

	@Test
	public void fixIsMarkedOnTurnedMap() {
		start();
		// The bearing is set before the fix arrives, so the fix must be drawn on an already turned
		// map.
		layout.owner.setBearing(90);
		fix("gps", 15);
		// The map centre prints in microdegrees: 48.5 becomes 48500000, which shows the map
		// recentred on the fix.
		assertEquals("48500000,2250000", map.getMapCenter().toString());
		Bitmap b = draw(layout);
		// A bearing of 90 is drawn as a single rotate(-90), turning the map against the heading.
		assertEquals(List.of(-90f), turns);
		// The centre (90,90) must be strongly blue, (70,70) still bluish inside the accuracy-15
		// disc, and (20,20) outside it.
		assertTrue(tint(b.getPixel(90, 90)) < -100 && tint(b.getPixel(70, 70)) < 0 && tint(b.getPixel(20, 20)) > 0);

		// Once the network provider is enabled and its fix with accuracy 10 arrives, the same
		// (70,70) pixel must read red.
		lm.setProviderEnabled("network", true);
		fix("network", 10);
		assertTrue(tint(draw(layout).getPixel(70, 70)) > 40);

		// commit() writes map_mode synchronously. The idle then lets the preference change be
		// handled before drawing. The centre turns strongly red and the recorded rotation flips
		// sign to +90.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("map_mode", "2").commit();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(tint(draw(layout).getPixel(90, 90)) > 100);
		assertEquals(List.of(90f), turns);
	}

	@Test
	public void zoomStepsWithinLimits() {
		// The controller is kept so the first activity can be paused, which must store the zoom
		// that the next start restores.
		ActivityController<ArWnd> c = start();
		View in = frame.findViewById(R.id.zoom_in), out = frame.findViewById(R.id.zoom_out);
		int max = map.getMaxZoomLevel();
		// A fresh map opens two levels below the maximum.
		assertEquals(max - 2, map.getZoomLevel());
		in.performClick();
		assertEquals(max - 1, map.getZoomLevel());
		// The second click reaches the maximum, so zoom in is disabled while zoom out stays
		// enabled.
		in.performClick();
		assertTrue(!in.isEnabled() && out.isEnabled());
		// max - 1 clicks step down from max to 1, the lowest level reached, where zoom out is
		// disabled.
		for (int i = 1; i < max; i++) {
			out.performClick();
		}
		assertEquals(1, map.getZoomLevel());
		assertTrue(!out.isEnabled() && in.isEnabled());
		// Stepping up to 2 before the pause makes the restored value distinguishable from both
		// limits.
		in.performClick();
		c.pause();
		start();
		assertEquals(2, map.getZoomLevel());
	}

	@Test
	public void layerChoiceIsKept() {
		start();
		// Each round clicks every ImageView in the map frame, then picks item 0 and then item 1 in
		// the latest dialog. The dialog must close after each pick. Both picks together must leave
		// satellite and traffic on, and a restart must keep them.
		for (int layer = 0; layer < 2; layer++) {
			for (int i = 0; i < frame.getChildCount(); i++) {
				if (frame.getChildAt(i) instanceof ImageView) {
					frame.getChildAt(i).performClick();
				}
			}
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(layer);
			assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		}
		assertTrue(map.isSatellite() && map.isTraffic());
		start();
		assertTrue(map.isSatellite() && map.isTraffic());
	}

	@Test
	public void tapOpensMapApp() {
		start();
		View position = a.findViewById(R.id.location);
		// Before any fix, a tap starts nothing.
		position.performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		fix("gps", 15);
		Locale locale = Locale.getDefault();
		// The German locale uses a decimal comma, yet the URI must keep dots, so the coordinates
		// must not be formatted with the default locale. The locale is restored before the assert
		// so a failure cannot leak it into other tests.
		Locale.setDefault(Locale.GERMANY);
		position.performClick();
		Locale.setDefault(locale);
		assertEquals("geo:48.500000,2.250000?z=17", shadowOf(a).getNextStartedActivity().getDataString());
		// With activity checking on and nothing able to handle the geo intent, the tap must show
		// the no_map_app dialog instead.
		shadowOf(a.getApplication()).checkActivities(true);
		position.performClick();
		assertEquals(a.getString(R.string.no_map_app),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void turnsPastTwoDegreesAroundCentredMap() {
		start();
		// The map is a square sqrt(2) times the layout width, so it covers the layout at any
		// angle. For a width of 320 the side is 452 (from 452.5) and the left edge is (320 - 452)
		// / 2 = -66.
		int side = (int) (layout.getWidth() * 1.4142135f);
		assertEquals(side, map.getWidth());
		assertEquals((layout.getWidth() - side) / 2, map.getLeft());
		// A bearing 1.9 away from zero must draw no turn, and NaN must leave the current state
		// alone.
		layout.setBearing(1.9f);
		layout.setBearing(Float.NaN);
		draw(layout);
		assertEquals(List.of(), turns);
		// -2 must be drawn as rotate(2). The later -0.5, only 1.5 away, and the NaN must not
		// replace it.
		layout.setBearing(-2);
		layout.setBearing(-0.5f);
		layout.setBearing(Float.NaN);
		draw(layout);
		assertEquals(List.of(2f), turns);
	}

	@Test
	public void markerOnlyWithinSpan() {
		start();
		Location l = new Location("gps");
		l.setLatitude(60);
		l.setAccuracy(30);
		// The fix sits at 60 N, 0 E with accuracy 30, since the longitude stays at its default of
		// zero.
		layout.owner.setLocation(l, true);
		// Half the visible latitude span, in microdegrees.
		int half = map.getLatitudeSpan() / 2;
		// Centring 1.2 half-spans north puts the fix just outside the visible span, so the probed
		// pixel must show no blue. At 0.8 half-spans it lies inside and must be blue. With a span
		// of 1000000 the centres would be 60600000 and 60400000.
		map.getController().animateTo(new GeoPoint(60000000 + half * 6 / 5, 0));
		assertTrue(tint(draw(map).getPixel(127, 245)) > 0);
		map.getController().animateTo(new GeoPoint(60000000 + half * 4 / 5, 0));
		assertTrue(tint(draw(map).getPixel(127, 245)) < 0);
	}
}
