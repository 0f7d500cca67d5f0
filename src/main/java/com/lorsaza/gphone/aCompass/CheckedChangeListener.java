/*
 * Passes a compound button's new checked state to the activity's onOptionToggled. The button is
 * not passed on, so the activity cannot tell which button changed.
 */
package com.lorsaza.gphone.aCompass;

import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final ArWnd activity;

	CheckedChangeListener(final ArWnd activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton chkbox, boolean checked) {
		activity.onOptionToggled(checked);
	}
}
