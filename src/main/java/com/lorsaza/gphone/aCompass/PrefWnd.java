/*
 * Keeps the app's settings in the default SharedPreferences and shows the settings screen built
 * from R.xml.preferences. Unit, coordinate format and map mode go through getListValue and
 * putListValue, which store ints as decimal strings. The other settings are stored directly as
 * ints or booleans. Every setter commits at once, so a registered change listener such as ArWnd
 * hears each write. The last saved version code and the use count are kept in the same store.
 */
package com.lorsaza.gphone.aCompass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.lorsaza.gphone.aCompassPro.R;

/**
 * The settings screen, and static accessors on the default preferences. List settings are kept
 * as strings, as ListPreference writes them.
 */
public class PrefWnd extends PreferenceActivity {
	private static final String KEY_UNIT = "unit";
	private static final String KEY_COORD_FORMAT = "coord_format";
	private static final String KEY_SHOW_COORDS = "show_coords";
	private static final String KEY_MAP_MODE = "map_mode";
	private static final String KEY_SHOW_SPEED = "show_speed";
	private static final String KEY_USE_GPS_DIR = "use_gps_dir";
	private static final String KEY_OVERLAY = "overlay";
	private static final String KEY_ZOOM_LEVEL = "zoom_level";
	private static final String KEY_CAMERA = "camera";
	private static final String KEY_SATELLITE = "layer_satellite";
	private static final String KEY_TRAFFIC = "layer_traffic";
	private static final String KEY_LAST_VERSION = "last_version";
	private static final String KEY_USE_COUNT = "use_count";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	/**
	 * Each accessor fetches the default preferences anew, so any Context of the app reads the same
	 * store.
	 */
	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * The default is passed as a string too, so a missing key parses back to defValue. A stored
	 * value that is not a number also falls back: "abc" under unit gives 0.
	 */
	private static int getListValue(Context context, String key, int defValue) {
		try {
			return Integer.parseInt(prefs(context).getString(key, Integer.toString(defValue)));
		} catch (NumberFormatException e) {
			return defValue;
		}
	}

	private static void putListValue(Context context, String key, int value) {
		// Written as a string so that a ListPreference on the same key can show and edit it.
		prefs(context).edit().putString(key, Integer.toString(value)).commit();
	}

	/**
	 * True when this version's code differs from the one saved last.
	 */
	static boolean isNewVersion(Context context) {
		// The default of -1 makes a first launch count as new for any non-negative version code.
		return prefs(context).getInt(KEY_LAST_VERSION, -1) != App.getInstance().versionCode;
	}

	static void saveLastVersion(Context context) {
		prefs(context).edit().putInt(KEY_LAST_VERSION, App.getInstance().versionCode).commit();
	}

	static int getAppUseCount(Context context) {
		return prefs(context).getInt(KEY_USE_COUNT, 0);
	}

	static void incrementAppUseCount(Context context) {
		// Starts from 0 when unset, so the first call stores 1.
		prefs(context).edit().putInt(KEY_USE_COUNT, getAppUseCount(context) + 1).commit();
	}

	/**
	 * 0: metric, 1: imperial.
	 */
	static int getUnit(Context context) {
		return getListValue(context, KEY_UNIT, 0);
	}

	/**
	 * 0: degrees, 1: degrees and minutes, 2: degrees, minutes and seconds.
	 */
	static int getCoordFormat(Context context) {
		return getListValue(context, KEY_COORD_FORMAT, 0);
	}

	static boolean isShowCoords(Context context) {
		return prefs(context).getBoolean(KEY_SHOW_COORDS, true);
	}

	/**
	 * 0: no map, 1: the map turns with the heading, 2: north up.
	 */
	public static int getMapMode(Context context) {
		// Defaults to 1, the rotating map, when unset.
		return getListValue(context, KEY_MAP_MODE, 1);
	}

	static void setMapMode(Context context, int mode) {
		putListValue(context, KEY_MAP_MODE, mode);
	}

	static boolean isShowSpeed(Context context) {
		return prefs(context).getBoolean(KEY_SHOW_SPEED, true);
	}

	static boolean isUseGpsDir(Context context) {
		return prefs(context).getBoolean(KEY_USE_GPS_DIR, false);
	}

	/**
	 * 1: the dial overlay, 2: the 3D compass.
	 */
	static int getOverlayMode(Context context) {
		// Stored as an int rather than through the list helpers. ArWnd's display dialog and
		// restart handling write it.
		return prefs(context).getInt(KEY_OVERLAY, 1);
	}

	static void setOverlayMode(Context context, int mode) {
		prefs(context).edit().putInt(KEY_OVERLAY, mode).commit();
	}

	/**
	 * 0 when no zoom level was saved.
	 */
	static int getZoomLevel(Context context) {
		return prefs(context).getInt(KEY_ZOOM_LEVEL, 0);
	}

	static void setZoomLevel(Context context, int level) {
		prefs(context).edit().putInt(KEY_ZOOM_LEVEL, level).commit();
	}

	static int getActiveCamera(Context context) {
		// Camera 0 when unset. ArWnd's camera menu item advances it with
		// CameraHelper.nextCameraId.
		return prefs(context).getInt(KEY_CAMERA, 0);
	}

	static void setActiveCamera(Context context, int camId) {
		prefs(context).edit().putInt(KEY_CAMERA, camId).commit();
	}

	/**
	 * The map layer switches are off until set.
	 */
	public static boolean isLayerSatellite(Context context) {
		return prefs(context).getBoolean(KEY_SATELLITE, false);
	}

	public static void setLayerSatellite(Context context, boolean on) {
		prefs(context).edit().putBoolean(KEY_SATELLITE, on).commit();
	}

	public static boolean isLayerTraffic(Context context) {
		return prefs(context).getBoolean(KEY_TRAFFIC, false);
	}

	public static void setLayerTraffic(Context context, boolean on) {
		prefs(context).edit().putBoolean(KEY_TRAFFIC, on).commit();
	}
}
