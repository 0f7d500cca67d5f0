/*
 * Robolectric tests of the ArWnd activity in landscape. The tests feed fake orientation sensor
 * events and location updates, change default shared preferences, and click menu items and
 * dialogs. They then check the heading, position and speed texts, the map frame, the stored modes
 * and the activities started. The helpers drain the main looper after each input, so listeners and
 * posted work run before the assertions.
 */
package com.lorsaza.gphone.aCompass;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lorsaza.gphone.aCompassPro.R;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ArWndTest {
	/**
	 * Menu item ids passed to clickMenuItem for the display, settings and rate entries.
	 */
	private static final int DISPLAY = 2, SETTINGS = 4, RATE = 5;
	private ActivityController<ArWnd> ctl;
	private ArWnd a;
	private LocationManager lm;
	private SensorManager sm;

	@Before
	public void setUp() {
		// Runs any AsyncTask the activity starts on the calling thread, so its work is done before
		// the assertions.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The shadow sensor manager starts with no sensors. Adding an orientation sensor lets the
		// activity register for it and lets turn() look it up with getDefaultSensor.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// Without EXTRA_START_FROM_MAIN the activity finishes at once, as the last test checks.
		ctl = Robolectric.buildActivity(ArWnd.class, new Intent().putExtra(ArWnd.EXTRA_START_FROM_MAIN, true)).setup();
		a = ctl.get();
		lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
	}

	private void idle() {
		// Advances the paused main looper by 500 ms, running every task posted or due within that
		// span.
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/**
	 * Delivers one location at a fixed position, with the given accuracy in metres, speed in m/s
	 * and bearing in degrees, stamped with the current time, then drains the looper.
	 */
	private void fix(String provider, float accuracy, float speed, float bearing) {
		Location l = new Location(provider);
		l.setLatitude(48.5);
		l.setLongitude(-0.5);
		l.setAccuracy(accuracy);
		l.setSpeed(speed);
		l.setBearing(bearing);
		l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		idle();
	}

	private void pref(String key, Object value) {
		var e = PreferenceManager.getDefaultSharedPreferences(a).edit();
		(value instanceof Boolean ? e.putBoolean(key, (Boolean) value) : e.putString(key, (String) value)).commit();
		idle();
	}

	private void turn(float azimuth) {
		// values[0] of an orientation event is the azimuth in degrees; pitch and roll stay 0.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ORIENTATION)).setValues(new float[] {azimuth, 0, 0}).build());
	}

	private static String text(TextView v) {
		return v.getText().toString();
	}

	@Test
	public void headingFollowsSensorOrFastGpsBearing() {
		assertEquals("No Compass", text(a.directionView));
		turn(100);
		assertEquals("100\u00B0 E", text(a.directionView));
		pref("use_gps_dir", true);
		// At 1 m/s the GPS bearing is ignored and the sensor azimuth still gives 100. At 2 m/s the
		// 200 degree bearing takes over, so a speed threshold between the two decides the source.
		fix(GPS_PROVIDER, 20, 1, 200);
		turn(100);
		assertEquals("100\u00B0 E", text(a.directionView));
		fix(GPS_PROVIDER, 20, 2, 200);
		turn(100);
		assertEquals("200\u00B0 S", text(a.directionView));
		// Reads the map container's private bearing field by reflection, to check that the map
		// turns with the GPS heading too.
		assertEquals(200f, (float) ReflectionHelpers.getField(ReflectionHelpers.getField(a.mapController, "container"), "bearing"), 0);
	}

	@Test
	public void positionShowsCoordsAddressAccuracyOrNoProvider() {
		fix(GPS_PROVIDER, 20, 0, 0);
		// The default format is six decimals for each coordinate, then the accuracy in metres.
		assertEquals("48.500000\u00B0, -0.500000\u00B0\u00B120m", text(a.positionView));
		Address ad = new Address(Locale.US);
		ad.setAddressLine(0, "1 Main St");
		ad.setAddressLine(1, "Town");
		shadowOf((Geocoder) ReflectionHelpers.getField(a.positionView, "geocoder")).setFromLocation(List.of(ad));
		pref("coord_format", "2");
		pref("unit", "1");
		// Format 2 is degrees, minutes and seconds, and unit 1 is imperial. So 48.5 becomes
		// 48°30'0.0" and 20 m becomes 66 ft (20 / 0.3048 = 65.6). The geocoder's address lines are
		// joined with a comma and placed before the coordinates.
		assertEquals("1 Main St, Town (48\u00B030'0.0\", -0\u00B030'0.0\")\u00B166ft", text(a.positionView));
		int toasts = ShadowToast.shownToastCount();
		// Turning every provider off must show a toast and blank the position text to a single
		// space.
		for (String p : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(p, false);
		}
		idle();
		assertTrue(ShadowToast.shownToastCount() > toasts);
		assertEquals("No available GPS devices, or no GPS signal.", ShadowToast.getTextOfLatestToast());
		assertEquals(" ", text(a.positionView));
	}

	@Test
	public void speedInUnitsOnlyWithAccurateFix() {
		TextView speed = a.findViewById(R.id.speed);
		shadowOf(lm).setProviderEnabled(NETWORK_PROVIDER, true);
		fix(NETWORK_PROVIDER, 20, 2, 0);
		// The network reading at 20 m gives no speed, but the GPS reading at 10 m does. 2 m/s
		// times 3.6 is 7.2, shown as 7 km/h; in miles it is 4.47, shown as 4.
		assertEquals("", text(speed));
		fix(GPS_PROVIDER, 10, 2, 0);
		assertEquals("7 km/h", text(speed));
		pref("unit", "1");
		assertEquals("4 mi/h", text(speed));
		pref("show_speed", false);
		assertEquals(View.INVISIBLE, speed.getVisibility());
	}

	@Test
	public void settingsOpenFromMenuAndApplyOnReturn() {
		fix(GPS_PROVIDER, 20, 2, 0);
		shadowOf(a).clickMenuItem(SETTINGS);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(PrefWnd.class.getName(), i.getComponent().getClassName());
		// Pausing stands for the activity leaving the screen, so resume must pick up the unit
		// changed in the settings.
		ctl.pause();
		PrefWnd w = Robolectric.buildActivity(PrefWnd.class, i).setup().get();
		PreferenceScreen ps = w.getPreferenceScreen();
		Set<String> keys = new HashSet<>();
		for (int k = 0; k < ps.getPreferenceCount(); k++) {
			keys.add(ps.getPreference(k).getKey());
		}
		// The settings screen holds exactly these six preferences.
		assertEquals(Set.of("unit", "coord_format", "show_coords", "map_mode", "show_speed", "use_gps_dir"), keys);
		((ListPreference) w.findPreference("unit")).setValue("1");
		ctl.resume();
		idle();
		assertEquals("4 mi/h", text(a.findViewById(R.id.speed)));
		assertEquals("48.500000\u00B0, -0.500000\u00B0\u00B166ft", text(a.positionView));
	}

	@Test
	public void displayRateAndRestartDialogs() {
		// Map modes are picked in the order 0, 2, 1. Mode 0 hides the map frame and the other two
		// show it.
		for (int mode : new int[] {0, 2, 1}) {
			shadowOf(a).clickMenuItem(DISPLAY);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(mode);
			idle();
			assertEquals(mode, PrefWnd.getMapMode(a));
			assertEquals(mode == 0 ? View.GONE : View.VISIBLE, a.findViewById(R.id.map_frame).getVisibility());
		}
		shadowOf(a).clickMenuItem(RATE);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the rate dialog opens the store page for this package.
		assertEquals(Uri.parse("market://details?id=" + a.getPackageName()), shadowOf(a).getNextStartedActivity().getData());
		shadowOf(a).clickMenuItem(DISPLAY);
		CheckBox box = (CheckBox) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		box.setChecked(true);
		idle();
		// Ticking the box stores overlay mode 2 and asks for a restart. Cancelling that dialog
		// sets the mode back to 1.
		assertEquals(2, PrefWnd.getOverlayMode(a));
		AlertDialog restart = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.restart_msg), shadowOf(restart).getMessage().toString());
		restart.cancel();
		idle();
		assertEquals(1, PrefWnd.getOverlayMode(a));
		// Unticking and ticking again brings the restart dialog back. Accepting it finishes this
		// activity and starts MainWnd.
		box.setChecked(false);
		box.setChecked(true);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(a.isFinishing());
		assertEquals(MainWnd.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void closesWithoutLicenceUnlessStartedFromMainWnd() {
		// Built without the start-from-main extra, the activity is already finishing after setup.
		assertTrue(Robolectric.buildActivity(ArWnd.class).setup().get().isFinishing());
	}
}
