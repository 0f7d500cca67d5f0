/*
 * On each finger-down, tells the activity about the touch and resets its view. Returning false
 * leaves the event to the view's own handling.
 */
package com.lorsaza.gphone.aCompass;

import android.view.MotionEvent;
import android.view.View;

final class ResetTouchListener implements View.OnTouchListener {
	final ArWnd activity;

	ResetTouchListener(final ArWnd activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onTouch(View dummy, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            activity.onUserTouch();
            activity.resetView();
        }
        return false;
	}
}
