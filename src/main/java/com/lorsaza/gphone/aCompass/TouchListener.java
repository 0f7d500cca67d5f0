/*
 * Reports each finger-down to the activity's onUserTouch and returns false, so the touched view
 * still receives and handles the event.
 */
package com.lorsaza.gphone.aCompass;

import android.view.MotionEvent;
import android.view.View;

final class TouchListener implements View.OnTouchListener {
	final ArWnd activity;

	TouchListener(final ArWnd activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.onUserTouch();
        }
        return false;
	}
}
