/*
 * Zoom-out button handler: zooms the map out one level, then refreshes both buttons' enabled state
 * for the new level.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import android.view.View;

final class ZoomOutListener implements View.OnClickListener {
	final MapLayerController owner;
	
	ZoomOutListener(MapLayerController owner) {
		this.owner = owner;
	}

	@Override
    public final void onClick(View v) {
		owner.mapView.getController().zoomOut();
		owner.updateZoomButtons();
    }
}
