package com.lorsaza.gphone.aCompass;

import android.content.DialogInterface;

/**
 * "No" on a promo dialog: goes on to the license check.
 */
final class CheckLicenseClickListener implements DialogInterface.OnClickListener {
	final MainBaseWnd owner;

	CheckLicenseClickListener(MainBaseWnd owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Declining the promo does not skip the license check; it runs next.
		owner.checkLicense();
	}
}
