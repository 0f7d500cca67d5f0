package com.lorsaza.gphone.aCompass;

import android.content.DialogInterface;

/**
 * "No" on a promo dialog: goes on to the license check.
 */
final class MainBaseWndRetryClickListener implements DialogInterface.OnClickListener {
	final MainBaseWnd owner;

	MainBaseWndRetryClickListener(MainBaseWnd owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		owner.checkLicense();
	}
}
