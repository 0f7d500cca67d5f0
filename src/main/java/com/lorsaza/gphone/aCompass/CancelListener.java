/*
 * Forwards the cancellation of whichever dialog it is set on to the activity's onDialogCanceled,
 * without looking at the dialog itself.
 */
package com.lorsaza.gphone.aCompass;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final ArWnd activity;
	
	CancelListener(final ArWnd activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.onDialogCanceled();
	}
}
