/*
 * Opens a market details page and closes the main window. If no activity can handle the market
 * URI, an alert appears instead, and its OK button finishes the window through
 * FinishClickListener.
 */
package com.lorsaza.gphone.aCompass;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorsaza.gphone.aCompassPro.R;

/**
 * Quit App and Open market.
 */
final class UpgradeClickListener implements DialogInterface.OnClickListener {
	final MainBaseWnd owner;
	
	UpgradeClickListener(MainBaseWnd owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		final Uri uri = Uri.parse("market://details?id=com.lorsaza.gphone.aCompassPlus");
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try { 
        	owner.startActivity(intent);
        	// finish runs only after startActivity returns, so a failed launch leaves the window
        	// open under the alert.
        	owner.finish();
        } catch (ActivityNotFoundException ex) {
        	// The window closes once the notice is confirmed.
        	new AlertDialog.Builder(owner).setIcon(android.R.drawable.ic_dialog_alert)
        	.setTitle(R.string.no_market_app_title).setMessage(R.string.no_market_app_msg)
        	.setPositiveButton(android.R.string.ok, new FinishClickListener(owner)).show();
        }
	}
}
