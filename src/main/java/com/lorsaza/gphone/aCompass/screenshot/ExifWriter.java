package com.lorsaza.gphone.aCompass.screenshot;

import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * EXIF writer
 */
class ExifWriter {

	private static ExifWriter instance;
	private static final String TAG = ExifWriter.class.getSimpleName();

	private ExifWriter() {
		// Should not be instantiate
	}

	/**
	 * Singleton pattern
	 * 
	 * @return the one and only instance
	 */
	static ExifWriter getInstance() {
		// This lazy initialization is not synchronized.
		if (instance == null) {
			instance = new ExifWriter();
		}
		return instance;
	}

	/**
	 * Change Exif tags.
	 * 
	 * @param filePath
	 *            A file to modify EXIF tags.
	 * @param l
	 *            Current location.
	 */
	static void writeGeoTags(String filePath, Location l) {
		// Any failure, such as an unreadable file, is swallowed, and the file is left unchanged.
		try {
			ExifInterface ex = new ExifInterface(filePath);
			applyExif(ex, l);
		} catch (Exception ignored) {
		}
	}

	/**
	 * Apply information to screenshots
	 * 
	 * @param ex
	 *            The EXIF interface
	 * @param l
	 *            Current location.
	 */
	private static void applyExif(ExifInterface ex, Location l) {
		// A null location skips the GPS tags but still writes make, model, time and orientation.
		if (l != null) {
			double lat = l.getLatitude();
			// EXIF stores an unsigned magnitude, with the hemisphere given in a separate reference
			// tag.
			if (lat < 0) {
				ex.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "S");
				lat = -lat;
			} else {
				ex.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, "N");
			}
			ex.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toDmsString(lat));
			double lon = l.getLongitude();
			if (lon < 0) {
				ex.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "W");
				lon = -lon;
			} else {
				ex.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, "E");
			}
			ex.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toDmsString(lon));
			// A reference of "0" means above sea level, "1" below; the altitude is its magnitude.
			ex.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, l.getAltitude() < 0 ? "1" : "0");
			ex.setAttribute(ExifInterface.TAG_GPS_ALTITUDE,
					String.format("%d/1000", (int) (Math.abs(l.getAltitude()) * 1000)));
		}

		ex.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
		ex.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
		// EXIF DateTime is local time, so the device's time zone is kept.
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
		ex.setAttribute(ExifInterface.TAG_DATETIME,
				fmt.format(new Date(System.currentTimeMillis())));
		ex.setAttribute(ExifInterface.TAG_ORIENTATION, Integer
				.toString(ExifInterface.ORIENTATION_NORMAL));
		try {
			// If saving fails, the tags set above are lost silently.
			ex.saveAttributes();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Convert a longitude or latitude to an EXIF degree/minute/second string
	 * 
	 * @param value
	 *            Non-negative coordinate in degrees
	 * @return string of longti-latitude
	 */
	private static String toDmsString(double value) {
		// The value must be non-negative; the (int) casts truncate toward zero.
		StringBuilder sb = new StringBuilder(128);
		sb.append((int) value).append("/1,"); // Degree
		value = (value - (int) value) * 60;
		sb.append((int) value).append("/1,"); // Minute
		// Seconds are kept to millisecond precision. For example, 37.5125 gives
		// "37/1,30/1,45000/1000".
		value = (value - (int) value) * 60000;
		sb.append((int) value).append("/1000"); // Seconds
		return sb.toString();
	}
}
