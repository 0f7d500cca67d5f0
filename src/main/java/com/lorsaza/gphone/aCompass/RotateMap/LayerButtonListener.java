/*
 * Click listener for the map's layer button that opens the controller's layer-selection dialog.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import android.view.View;

final class LayerButtonListener implements View.OnClickListener{
	final MapLayerController owner;

	LayerButtonListener(MapLayerController owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.showLayerDialog();
	}
}
