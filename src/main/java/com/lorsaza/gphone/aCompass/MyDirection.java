package com.lorsaza.gphone.aCompass;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;

import com.lorsaza.gphone.aCompassPro.R;

/**
 * Compass heading.
 * 
 */
public class MyDirection extends OutlineTextView implements SensorEventListener {
	private static final String TAG = MyDirection.class.getSimpleName();
	private final String directionNames[];
	private boolean registered;
	/**
	 * Read once at construction; the portrait correction in onSensorChanged depends on it.
	 */
	private int orientation;
	private HeadingListener listener;
	private boolean hasReading;
	private float azimuth;
	private boolean manual;
	private boolean useGpsBearing;
	private MyLocation location;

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
	public MyDirection(Context context, AttributeSet attrs) {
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
	public MyDirection(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		directionNames = context.getResources().getStringArray(R.array.direction);
		orientation = App.getOrientation(context);
		updateText(0);
	}

	/**
	 * Leaving manual mode clears hasReading until the next sensor event sets it again.
	 */
	public final void setManual(boolean manual) {
		this.manual = manual;
		if (this.manual == false) {
			hasReading = false;
		}
	}

	public final void setSources(MyLocation locVw, HeadingListener listener) {
		location = locVw;
		this.listener = listener;
	}

	final void setUseGpsBearing(boolean use) {
		useGpsBearing = use;
	}

	public final void start() {
		// registered is set even when no orientation sensor exists, so start never retries and
		// stop still unregisters.
		if (registered == false) {
			registered = true;
			SensorManager sMgr = (SensorManager) this.getContext().getSystemService(
					Context.SENSOR_SERVICE);

			Sensor sensor = sMgr.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (sensor != null) {
				sMgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public final void stop() {
		if (registered) {
			SensorManager sMgr = (SensorManager) this.getContext().getSystemService(
					Context.SENSOR_SERVICE);
			sMgr.unregisterListener(this);
			registered = false;
		}
	}

	public final float getAzimuth() {
		return azimuth;
	}

	private void updateText(float azimuth) {
		final float newAzimuth = azimuth % 360;

		if (hasReading) {
			// 16 sectors of 22.5 degrees, shifted back one and halved into 8 names, so
			// directionNames needs at least 8 entries. Examples: 100 gives 4, then 3, then 1; 30
			// gives 1, then 0; 0 and 350 both give 7.
			int direction = ((int) (newAzimuth / 22.5f) - 1 + 16) % 16;
			direction /= 2;
			String text = Math.round(newAzimuth) + "\u00B0 " + directionNames[direction];
			setText(text);
		} else {
			setText("No Compass");
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
			float oAzimuth = event.values[0];
			// Portrait adds 90 degrees and wraps: a sensor value of 300 gives 30, and 100 gives
			// 190.
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				if (oAzimuth < 270) {
					azimuth = oAzimuth + 90;
				} else {
					azimuth = oAzimuth - 270;
				}
			} else {
				azimuth = oAzimuth;
			}
			azimuth = azimuth % 360;

			// In manual mode, sensor events still update azimuth but not the text or the listener.
			if (manual == false) {
				applyHeading(azimuth);
			}
		}
	}

	private void applyHeading(float azimuth) {
		hasReading = true;
		// When moving fast enough, the GPS bearing replaces the sensor heading for the text and
		// the listener; getAzimuth still returns the sensor value. location must have been set
		// through setSources.
		if (useGpsBearing) {
			float bearing = location.getBearing();
			if (Float.isNaN(bearing) == false) {
				azimuth = bearing;
			}
		}
		updateText(azimuth);

		if (null != listener) {
			listener.onHeadingChanged(azimuth);
		}
	}

	public final void setHeading(float heading) {
		hasReading = true;
		updateText(heading);

		if (null != listener) {
			listener.onHeadingChanged(heading);
		}
	}
}
