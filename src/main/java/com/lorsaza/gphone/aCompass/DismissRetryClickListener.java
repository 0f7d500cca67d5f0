package com.lorsaza.gphone.aCompass;

import android.content.DialogInterface;

/**
 * "Retry" on the no-license dialog: asks the license server again.
 */
final class DismissRetryClickListener implements DialogInterface.OnClickListener {
	final MainWnd owner;

	DismissRetryClickListener(MainWnd owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The button index is ignored: pressing this button always starts verification again.
		owner.startVerification();
	}
}
