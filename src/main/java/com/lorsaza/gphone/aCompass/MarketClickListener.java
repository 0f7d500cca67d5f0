/*
 * Any dialog button opens the market details page for the app id that App reports, through a
 * market: URI. If no app can handle it, an alert explains that no market app is present. The
 * pressed button is not checked, so this listener belongs only on the button meant to open the
 * market.
 */
package com.lorsaza.gphone.aCompass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorsaza.gphone.aCompassPro.R;

final class MarketClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    MarketClickListener(final Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Uri uri = Uri.parse("market://details?id=" + App.getInstance().getMarketAppId());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            activity.startActivity(intent);
        } catch(ActivityNotFoundException ex) {
            new AlertDialog.Builder(activity)
            	.setIcon(android.R.drawable.ic_dialog_alert)
            	.setTitle(R.string.no_market_app_title)
            	.setMessage(R.string.no_market_app_msg)
            	.setPositiveButton(android.R.string.ok, null)
            	.show();
        }
    }
}
