package com.lorsaza.gphone.aCompass;

import android.content.Context;
import android.content.res.Resources;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationProvider;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.lorsaza.gphone.aCompassPro.R;

import java.util.List;

/**
 * Address, Latitude, Longitude, Accuracy.
 * 
 */
public class MyLocation extends OutlineTextView implements
		LocationCallback {
	private static final String TAG = MyLocation.class.getSimpleName();
	/**
	 * Latest fix from the tracker; it becomes null when a provider is lost.
	 */
	private Location lastLocation;
	private boolean started;
	private Toast toast;
	private LocationTracker locationTracker;
	private LocationResultListener listener;
	private final String kmUnit;
	private final String mUnit;
	private final String miUnit;
	private final String ftUnit;
	private int unitSystem;
	private Runnable updateRunnable;
	private int coordFormat;
	private boolean showCoords;
	private String lastAddress;
	private Geocoder geocoder;
	private long lastGeocodeTime;
	private Location lastGeocodedLocation;

	/**
	 * Constructor that is called when inflating a view from XML. This
	 * is called when a view is being constructed from an XML file,
	 * supplying attributes that were specified in the XML file. This
	 * version uses a default style of 0, so the only attribute values
	 * applied are those in the Context's Theme and the given
	 * AttributeSet.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it
	 *            can access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the
	 *            view.
	 */
	public MyLocation(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Perform inflation from XML and apply a class-specific base style.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it
	 *            can access the current theme, resources, etc.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the
	 *            view.
	 * @param defStyle
	 *            The default style to apply to this view. If 0, no
	 *            style will be applied (beyond what is included in the
	 *            theme). This may either be an attribute resource,
	 *            whose value will be retrieved from the current theme,
	 *            or an explicit style resource.
	 */
	public MyLocation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		final Resources r = context.getResources();
		kmUnit = r.getString(R.string.unit_km);
		mUnit = r.getString(R.string.unit_m);
		miUnit = r.getString(R.string.unit_mi);
		ftUnit = r.getString(R.string.unit_ft);
		init(context);
	}

	/**
	 * The new listener immediately receives the tracker's last known fix, reported as enabled.
	 */
	public final void setListener(LocationResultListener listener) {
		this.listener = listener;
		notifyListener(locationTracker.getLastLocation(), true);
	}

	private void init(Context context) {
		unitSystem = 0;
		coordFormat = 0;
		showCoords = true;
		started = false;

		geocoder = new Geocoder(context);

		// create runnable used to update text view
		updateRunnable = new LocationUpdateTask(this);

		locationTracker = new LocationTracker(context);
		locationTracker.setCallback(this);
	}

	final void setUnit(int unitSystem) {
		this.unitSystem = unitSystem;
		if (lastLocation != null) {
			setLocation(lastLocation);
		}
	}

	final void setCoordFormat(boolean showCoords, int format) {
		this.showCoords = showCoords;
		this.coordFormat = format;
		if (lastLocation != null) {
			setLocation(lastLocation);
		}
	}

	public final void show() {
		startLocating();

		if (this.getVisibility() != View.VISIBLE) {
			this.setVisibility(View.VISIBLE);
		}

	}

	public final void hide() {
		stopLocating();

		if (this.getVisibility() == View.VISIBLE) {
			this.setVisibility(View.GONE);
		}
	}

	private void startLocating() {
		if (started == false) {
			requestUpdates();
			started = true;
		}
	}

	public final void stopLocating() {
		if (started) {
			removeUpdates();
			started = false;
		}
	}

	final Location getLocation() {
		return lastLocation;
	}

	/**
	 * Returns NaN with no fix, with no speed or bearing, or below 5 km/h. getSpeed is in m/s, so
	 * 1.2 m/s * 3600 = 4320 m/h, which is ignored.
	 */
	final float getBearing() {
		float bearing = Float.NaN;
		if (lastLocation == null) {
			return bearing;
		}
		if (lastLocation.hasSpeed() && lastLocation.hasBearing()) {
			// valid move
			float speed = lastLocation.getSpeed() * 3600.0f;
			if (speed < 5000.0f) {
				// too slow, ignore
				return bearing;
			}
			bearing = lastLocation.getBearing();
		}

		return bearing;
	}

	private void requestUpdates() {
		Context ctx = getContext();
		boolean showMap = PrefWnd.getMapMode(ctx) != 0;
		boolean showSpeed = PrefWnd.isShowSpeed(ctx);
		boolean useGpsDir = PrefWnd.isUseGpsDir(ctx);

		// 0 asks for every update. 50000 ms is used when only coordinates are shown, because map,
		// speed and GPS heading need frequent fixes.
		long minTime = 0;
		if (!showMap && !showSpeed && useGpsDir == false) {
			// only using gps to get lat/long
			minTime = 50000;
		}
		locationTracker.start(minTime);
	}

	private void removeUpdates() {
		locationTracker.stop();
	}

	private void setLocation(Location loc) {
		lastLocation = loc;

		// A null fix clears the text at once. Each call also posts another update 500 ms later,
		// and earlier pending ones are not removed.
		if (loc == null) {
			setAddressText(null);
		}

		// update after 500ms
		postDelayed(updateRunnable, 500);
	}

	final void setAddressText(String string) {
		// While stopped, the text is left unchanged. null is shown as a single space.
		if (!started) {
			return;
		}

		if (null == string) {
			string = " ";
		}
		setText(string);
	}

	final void updateAddress() {
		if (null == lastLocation) {
			setAddressText(null);
		} else {
			try {
				new AddressLookupTask(this).execute();
			} catch (Exception e) {
			}
		}
	}

	private String formatCoordinate(double v) {
		String coordString = null;

		// Values outside +-180 show "NV". The sign is split off first so that, for example, -0.5
		// keeps its minus even though its whole degrees are 0.
		if (v < -180 || v > +180) {
			coordString = "NV"; // no value
		} else {
			String sign = "";
			if (v < 0) {
				sign = "-";
				v = -v;
			}

			if (coordFormat == 2) {
				// eg: 121° 10' 7.4"
				float degrees = (int) v;
				// Example: 121.16872 gives 10.1232 minutes, then 0.1232 * 60 = 7.4 seconds, shown
				// as 121°10'7.4".
				float minutes = (float) ((v - degrees) * 60);
				float min = (int) minutes;
				float sec = (minutes - min) * 60;
				coordString = String.format("%s%d\u00B0%d'%2.1f\"", sign,
						(int) degrees, (int) min, sec);
			} else if (coordFormat == 1) {
				// eg: 121° 10.145'
				float degrees = (int) v;
				float minutes = (float) ((v - degrees) * 60);
				coordString = String
						.format("%s%d\u00B0%2.3f'", sign, (int) degrees, minutes);
			} else {
				// eg: 121.123456°
				coordString = String.format("%s%.6f\u00B0", sign, v);
			}
		}

		return coordString;
	}

	/**
	 * Precondition: lastLocation is non-null. A previous address is reused when the last
	 * successful lookup was under 60 s ago and under 500 m away.
	 */
	final String buildText() {
		StringBuilder sb = new StringBuilder(256);

		double lat = lastLocation.getLatitude();
		double lon = lastLocation.getLongitude();

		String addrString = null;
		long now = System.currentTimeMillis();
		boolean doLookup = true;
		try {
			if (lastGeocodedLocation != null) {
				if ((now - lastGeocodeTime) < 60000) {
					// used within 1min
					// check distance
					float dis = lastGeocodedLocation.distanceTo(lastLocation);
					if (dis < 500) {
						doLookup = false;
					}
				}
			}

			if (doLookup) {
				List<Address> lstAddr = geocoder.getFromLocation(lat, lon, 1);
				if (null != lstAddr && lstAddr.size() > 0) {
					Address addr = lstAddr.get(0);
					int addrLn = addr.getMaxAddressLineIndex();
					// Joins address lines 0 through the max index with ", ".
					if (addrLn >= 0) {
						sb.setLength(0);
						for (int i = 0; i < addrLn; i++) {
							sb.append(addr.getAddressLine(i)).append(", ");
						}
						sb.append(addr.getAddressLine(addrLn));

						addrString = sb.toString();
					}
				}
				// Only a successful lookup refreshes the cache, so a failed lookup is retried on
				// the next call.
				if (addrString != null) {
					lastAddress = addrString;
					lastGeocodedLocation = lastLocation;
					lastGeocodeTime = now;
				}
			} else {
				addrString = lastAddress;
			}
		} catch (Exception e) {
			// lookup error
			addrString = lastAddress;
		}

		String coordString = "";
		if (showCoords) {
			sb.setLength(0);
			sb.append(formatCoordinate(lat)).append(", ")
					.append(formatCoordinate(lon));
			coordString = sb.toString();
		}

		String finalDesc;
		if (addrString == null) {
			finalDesc = coordString;
		} else {
			if (showCoords) {
				sb.setLength(0);
				sb.append(addrString).append(" (").append(coordString)
						.append(')');
				addrString = sb.toString();
			}
			finalDesc = addrString;
		}

		if (lastLocation.hasAccuracy()) {
			// show accuracy on screen
			String accStr;
			float acc = lastLocation.getAccuracy();

			// Metric example: 1500 m is shown as ±1.5km. Imperial uses 3.2808399 ft per metre, so
			// 2000 m = 6561.7 ft, shown as ±1.2mi.
			if (unitSystem == 0) {
				if (acc < 1000.0) {
					accStr = String.format("\u00B1%.0f%s", acc, mUnit);
				} else {
					accStr = String.format("\u00B1%.1f%s", acc / 1000, kmUnit);
				}
			} else {
				acc = (float) (acc * 3.2808399);
				if (acc < 5280.0) {
					accStr = String.format("\u00B1%.0f%s", acc, ftUnit);
				} else {
					accStr = String.format("\u00B1%.1f%s", acc / 5280.0f, miUnit);
				}
			}

			sb.setLength(0);
			sb.append(finalDesc).append(accStr);
			finalDesc = sb.toString();
		}

		return finalDesc;
	}

	@Override
	public final void onProviderState(String provider, boolean enabled) {
		// cancel old status
		if (null != toast && provider != null) {
			// Cancelled only for a real provider; onNoProvider passes null, so its toast stays
			// visible.
			toast.cancel();
		}

		if (provider == null) {
			onLocation(null, false);
		} else {
			onLocation(locationTracker.getLastLocation(), enabled);
		}
	}

	@Override
	public final void onNoProvider() {
		if (toast == null) {
			toast = Toast
					.makeText(getContext(),
							"No available GPS devices, or no GPS signal.",
							Toast.LENGTH_SHORT);
		}
		toast.show();
		onProviderState(null, false);
	}

	@Override
	public final void onLocation(Location loc, boolean enabled) {
		setLocation(loc);
		notifyListener(loc, enabled);
	}

	private void notifyListener(Location loc, boolean enabled) {
		if (null != listener) {
			// check whether current provider is GPS
			boolean isGps = false;
			// Reported as GPS only when the provider is enabled and the selected provider has fine
			// accuracy.
			if (enabled) {
				LocationProvider provider = locationTracker
						.getSelectedProvider();
				if (null != provider
						&& provider.getAccuracy() == Criteria.ACCURACY_FINE) {
					// gps
					isGps = true;
				}
			}

			listener.onLocationChanged(loc, enabled && isGps);
		}
	}
}
