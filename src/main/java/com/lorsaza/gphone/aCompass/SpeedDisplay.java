/*
 * Shows the speed of the latest location as text in a TextView, in metric or imperial units. It
 * keeps that location so a unit change can redraw the text.
 */
package com.lorsaza.gphone.aCompass;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

public class SpeedDisplay {
	private static final String TAG = SpeedDisplay.class.getSimpleName();
	private TextView textView;
	private StringBuilder textBuffer;
	private Location lastLocation;
	private int unitSystem;
	private final String kmUnit;
	private final String meterUnit;
	private final String milesUnit;
	private final String feetUnit;
	
	public SpeedDisplay(TextView speedTextView) {
		textView = speedTextView;
		textBuffer = new StringBuilder(16);
		unitSystem = 0; // 0: metric, otherwise imperial
		kmUnit = "km";
		meterUnit = "m";
		milesUnit = "mi";
		feetUnit = "ft";
		// With no location at start, the text starts out empty.
		setLocation(null);
	}

	public final void setUnitSystem(int unitId) {
		unitSystem = unitId;
		if (lastLocation != null) {
			setLocation(lastLocation);
		}
	}
	
	public final void setVisible(boolean isVisible) {
		textView.setVisibility(isVisible? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Set the latest location.
	 * @param location null to clear speed. 
	 */
	public final void setLocation(Location location) {
		float speed;
		if (location == null) {
			// -1 marks a missing location and leaves the text empty, while a location without
			// speed shows as zero.
			speed = -1;
		} else if (!location.hasSpeed()) {
			speed = 0;
		} else {
			speed = location.getSpeed();
		}
		lastLocation = location;
		textBuffer.setLength(0);
		if (speed >= 0) {
			// to m/h
			speed *= 3600;
			if (unitSystem == 0) {
				// E.g. 5 m/s becomes 18000 m/h and shows as 18 km/h, while 0.2 m/s gives 720 m/h
				// and stays in meters.
				if (speed < 1000) {
					textBuffer.append(Math.round(speed)).append(' ').append(meterUnit);
				} else {
					textBuffer.append(Math.round(speed / 1000)).append(' ').append(kmUnit);
				}
			} else {
				speed  *= 3.2808399; // the conversion factor to feet
				if (speed < 5280) {
					textBuffer.append(Math.round(speed)).append(' ').append(feetUnit);
				} else {
					// With 5280 feet to the mile, 18000 m/h is about 59055 ft/h and shows as 11
					// mi/h.
					textBuffer.append(Math.round(speed / 5280)).append(' ').append(milesUnit);
				}
			}
			textBuffer.append("/h"); // km/h
		}
		textView.setText(textBuffer);
	}
}
