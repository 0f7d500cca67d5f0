/*
 * Handles a tick in the layer dialog: item 0 toggles satellite, any other index toggles traffic,
 * and the change is applied to the map and saved.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import android.content.Context;
import android.content.DialogInterface;

import com.lorsaza.gphone.aCompass.PrefWnd;

final class LayerChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
	final MapLayerController owner;
	
	LayerChoiceListener(MapLayerController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		final Context ctx = owner.mapView.getContext();
		if (which == 0) {
			owner.mapView.setSatellite(isChecked);
			PrefWnd.setLayerSatellite(ctx, isChecked);
		} else {
			owner.mapView.setTraffic(isChecked);
			PrefWnd.setLayerTraffic(ctx, isChecked);
		}
		// The dialog closes after each tick, so one opening changes one layer.
		dialog.dismiss();
	}
}
