/*
 * Robolectric tests of the rules behind the position, heading and speed displays. They cover which
 * location LocationTracker keeps and when it slows its updates, and how MyLocation formats
 * coordinates and accuracy. They also cover how MyDirection names sectors and shifts the sensor
 * reading in portrait, and where SpeedDisplay changes units. Locations are injected through the
 * shadow location manager, and the main looper is drained after each one so the listeners run.
 */
package com.lorsaza.gphone.aCompass;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class LocationRulesTest {
	private final Context ctx = RuntimeEnvironment.getApplication();
	private final ShadowLocationManager lm = shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE));

	private static Location fix(String provider, double lon, float accuracy, long age) {
		Location l = new Location(provider);
		l.setLatitude(-0.5);
		l.setLongitude(lon);
		l.setAccuracy(accuracy);
		// The age is subtracted from now, so 600_000 makes a location ten minutes old.
		l.setTime(System.currentTimeMillis() - age);
		return l;
	}

	private void send(Location l) {
		lm.simulateLocation(l);
		shadowOf(getMainLooper()).idle();
	}

	@Test
	public void trackerPicksMostAccurateFreshEnabledFix() {
		lm.setProviderEnabled(NETWORK_PROVIDER, true);
		LocationTracker t = new LocationTracker(ctx);
		t.start(0);
		send(fix(GPS_PROVIDER, 1, 50, 0));
		send(fix(NETWORK_PROVIDER, 1, 10, 0));
		assertEquals(NETWORK_PROVIDER, t.getLastLocation().getProvider());
		// A network location ten minutes old loses to the fresh GPS one despite its better
		// accuracy. Turning the network provider off likewise drops its fresh location.
		send(fix(NETWORK_PROVIDER, 1, 10, 600_000));
		assertEquals(GPS_PROVIDER, t.getLastLocation().getProvider());
		send(fix(NETWORK_PROVIDER, 1, 10, 0));
		lm.setProviderEnabled(NETWORK_PROVIDER, false);
		shadowOf(getMainLooper()).idle();
		assertEquals(GPS_PROVIDER, t.getLastLocation().getProvider());
	}

	@Test
	public void accurateFixSwitchesProviderToSlowUpdates() {
		LocationTracker t = new LocationTracker(ctx);
		t.start(50_000);
		send(fix(GPS_PROVIDER, 1, 40, 0));
		// The request interval is 0 while accuracy is 40 m. A 20 m reading switches it to the 50 s
		// interval passed to start.
		assertEquals(0, lm.getLocationRequests(GPS_PROVIDER).get(0).getIntervalMillis());
		send(fix(GPS_PROVIDER, 1, 20, 0));
		assertEquals(50_000, lm.getLocationRequests(GPS_PROVIDER).get(0).getIntervalMillis());
	}

	@Test
	public void coordinateAndAccuracyFormats() {
		MyLocation v = new MyLocation(ctx, null);
		Object[][] cases = {
				{0, 0, 999f, "-0.500000\u00B0, NV\u00B1999m"},
				{1, 0, 1500f, "-0\u00B030.000', NV\u00B11.5km"},
				{2, 1, 1609f, "-0\u00B030'0.0\", NV\u00B15279ft"},
				{2, 1, 2000f, "-0\u00B030'0.0\", NV\u00B11.2mi"}};
		for (Object[] c : cases) {
			v.setCoordFormat(true, (Integer) c[0]);
			v.setUnit((Integer) c[1]);
			// Longitude 200 is out of range and shows as NV. 999 m stays in metres, 1500 m becomes
			// 1.5 km, 1609 m shows as 5279 ft, and 2000 m becomes 1.2 mi.
			v.onLocation(fix(GPS_PROVIDER, 200, (Float) c[2], 0), true);
			assertEquals(c[3], v.buildText());
		}
	}

	@Test
	@Config(qualifiers = "port")
	public void directionSectorsAndPortraitTurn() {
		MyDirection d = new MyDirection(ctx, null);
		String[] names = {"N", "NE", "E", "SE", "S", "SW", "W", "NW", "N"};
		for (int i = 0; i < names.length; i++) {
			// Headings 0 to 315 in steps of 45 give the eight sectors, and 350 wraps back to N.
			int h = i < 8 ? 45 * i : 350;
			d.setHeading(h);
			assertEquals(h + "\u00B0 " + names[i], d.getText().toString());
		}
		String[] turned = {"30\u00B0 NE", "190\u00B0 S"};
		for (int i = 0; i < 2; i++) {
			// In portrait the shown heading is the azimuth plus 90: 300 gives 30 (390 mod 360) and
			// 100 gives 190.
			d.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION))
					.setValues(new float[] {300 - 200 * i, 0, 0}).build());
			assertEquals(turned[i], d.getText().toString());
		}
	}

	@Test
	public void speedUnitsSwitchAtOneKmAndOneMile() {
		TextView tv = new TextView(ctx);
		SpeedDisplay s = new SpeedDisplay(tv);
		// i / 2 picks metric for the first two cases and imperial for the last two. 0.2775 m/s is
		// 999 m/h, while 0.278 m/s is 1000.8 and shows as 1 km/h. 0.4469 m/s is 5278 ft/h, while
		// 0.4472 m/s passes one mile and shows as 1 mi/h.
		float[] mps = {0.2775f, 0.278f, 0.4469f, 0.4472f};
		String[] want = {"999 m/h", "1 km/h", "5278 ft/h", "1 mi/h"};
		for (int i = 0; i < mps.length; i++) {
			s.setUnitSystem(i / 2);
			Location l = new Location(GPS_PROVIDER);
			l.setSpeed(mps[i]);
			s.setLocation(l);
			assertEquals(want[i], tv.getText().toString());
		}
	}
}
