/*
 * Zoom-in button handler: zooms the map in one level, then refreshes both buttons' enabled state
 * for the new level.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import android.view.View;

final class ZoomInListener implements View.OnClickListener {
	final MapLayerController owner;

	ZoomInListener(MapLayerController owner) {
		this.owner = owner;
	}
	
	@Override
    public final void onClick(View v) {
		owner.mapView.getController().zoomIn();
		owner.updateZoomButtons();
   }
}
