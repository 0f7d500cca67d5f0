/*
 * On a click, opens the position view's current location in whatever app handles a geo: URI. With
 * no location the click does nothing. If no app can take the intent, an alert says that no map app
 * is available.
 */
package com.lorsaza.gphone.aCompass;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;

import com.lorsaza.gphone.aCompassPro.R;

import java.util.Locale;

final class MapClickListener implements View.OnClickListener {
    final ArWnd activity;

    MapClickListener(final ArWnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        handleClick();
    }
    
    /**
     * ActivityNotFoundException is the only failure caught; startActivity throws it when no
     * activity matches the intent.
     */
    private void handleClick() {
        Location loc = activity.positionView.getLocation();
        if (null != loc) {
            try {
                // Locale.US keeps a decimal point whatever the device locale. Zoom 17 is a
                // street-level view.
                String uriStr = String.format(Locale.US, "geo:%f,%f?z=17", loc.getLatitude(), loc.getLongitude());
                // Example: latitude 48.5 and longitude 2.25 give geo:48.500000,2.250000?z=17,
                // because %f prints six decimals.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
                activity.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                new AlertDialog.Builder(activity)
                	.setIcon(android.R.drawable.ic_dialog_alert)
                	.setTitle(R.string.err_title)
                	.setMessage(R.string.no_map_app)
                	.setPositiveButton(android.R.string.ok, null)
                	.show();
            }
        }
    }    
}
