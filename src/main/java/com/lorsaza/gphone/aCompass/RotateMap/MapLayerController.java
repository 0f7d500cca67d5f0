/*
 * Builds the map screen inside the activity's map frame and routes updates to it. The constructor
 * wraps a MapView in a MapRotateLayout at the back of the frame, adds zoom controls and a layer
 * button over it, then attaches a LocationOverlay. Callers feed it setLocation, setBearing,
 * setNorthUp and setZoomLevel. Bearing goes to both the rotating container and the overlay, and
 * north-up mode switches the overlay from dot to compass marker. The listener classes call back
 * through showLayerDialog, updateZoomButtons and the package-visible mapView.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorsaza.gphone.aCompass.PrefWnd;
import com.lorsaza.gphone.aCompassPro.R;
import com.lorsaza.gphone.util.DensityUtils;
import com.google.android.maps.MapView;

public class MapLayerController {
	private static final String TAG = MapLayerController.class.getSimpleName();
	private static final String mapsApiKey = "YOUR_MAPS_API_KEY";
	
	/**
	 * Package-visible so the zoom and layer listeners can drive the map directly.
	 */
	MapView mapView;
	private LocationOverlay locationOverlay;
    private ZoomControls zoomControls;
    private MapRotateLayout container;
	private ImageView layerButton;
	
	public MapLayerController(Activity owner) {
		FrameLayout layout = (FrameLayout) owner.findViewById(R.id.map_frame);

        FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        container = new MapRotateLayout(this, owner);
        container.setLayoutParams(containerParams);
        
        FrameLayout.LayoutParams mapParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        mapView = new MapView(owner, mapsApiKey);
        mapView.setLayoutParams(mapParams);
        mapView.setEnabled(false);
        container.addView(mapView);
        // Index 0 puts the map behind the frame's other children, including the zoom controls and
        // layer button added next.
        layout.addView(container, 0);
        
        // These calls come after mapView is created because both use its context.
        initZoomControls(layout);
        initLayerButton(layout);
        
        locationOverlay = new LocationOverlay(owner, mapView);
        mapView.getOverlays().add(locationOverlay);
	}

	private void initLayerButton(FrameLayout layout) {
		final Context ctx = mapView.getContext();
		layerButton = new ImageView(ctx);
		layerButton.setImageResource(R.drawable.layer_btn);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT );
		lp.setMargins(0, 0, (int) DensityUtils.dpToPx(7), (int) DensityUtils.dpToPx(60));
		layerButton.setLayoutParams(lp);
		layout.addView(layerButton);
		layerButton.setOnClickListener(new LayerButtonListener(this));
		// Stored layer choices are applied at startup, so the map matches what the dialog will
		// show as checked.
		mapView.setSatellite(PrefWnd.isLayerSatellite(ctx));
		mapView.setTraffic(PrefWnd.isLayerTraffic(ctx));
	}
	
	final void showLayerDialog() {
		final Context ctx = mapView.getContext();
		// This order must match LayerChoiceListener, which treats item 0 as satellite and any
		// other item as traffic.
		final boolean[] settings = new boolean[]{
		     PrefWnd.isLayerSatellite(ctx),
		     PrefWnd.isLayerTraffic(ctx)};
		new AlertDialog.Builder(mapView.getContext())
			.setIcon(android.R.drawable.ic_dialog_info)
			.setTitle(R.string.layer_title)
			.setMultiChoiceItems(R.array.layer_options, settings,
				new LayerChoiceListener(this))
			.show();
	}

	private void initZoomControls(FrameLayout layout) {
		// The bar is created only once; later calls just show it again and refresh its buttons.
		if (zoomControls == null) {
            zoomControls = new ZoomControls(mapView.getContext());
            FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
            		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.RIGHT );
            // Sits at the bottom-right with a 10dp bottom margin; the layer button's 60dp bottom
            // margin keeps it above the bar.
            p.setMargins(0, 0, 0, (int) DensityUtils.dpToPx(10));
            zoomControls.setLayoutParams(p);
            layout.addView(zoomControls);
            zoomControls.setZoomInListener(new ZoomInListener(this));
            zoomControls.setZoomOutListener(new ZoomOutListener(this));
        }

        refreshZoomControls();
	}
	
	final void updateZoomButtons() {
		if (zoomControls != null) {
			// Zoom out is allowed above level 1 and zoom in below the map's maximum.
			zoomControls.setZoomOutEnabled(canZoomOut());
			zoomControls.setZoomInEnabled(canZoomIn());
		}
	}

	private boolean canZoomOut() {
		return mapView.getZoomLevel() > 1;
	}
	
	private boolean canZoomIn() {
		return mapView.getZoomLevel() < mapView.getMaxZoomLevel();
	}

	private void refreshZoomControls() {
		if (zoomControls != null) {
			
            zoomControls.show();
            updateZoomButtons();
        }
	}
	
	public final int getZoomLevel() {
		return mapView.getZoomLevel();
	}
	
	public final void setZoomLevel(int zoomLevel) {
		if (zoomLevel <= 0) {
			// A non-positive level selects two below the maximum, e.g. 19 when the maximum is 21.
			zoomLevel = mapView.getMaxZoomLevel() - 2;
		}
		mapView.getController().setZoom(zoomLevel);
		updateZoomButtons();
	}
	
	public final void setNorthUp(boolean isNorthUp) {
		container.setNorthUp(isNorthUp);
		// In north-up mode the map does not turn, so the marker becomes the bearing-rotated
		// compass instead of the dot.
		locationOverlay.setShowDot(!isNorthUp);
		container.postInvalidate();
	}
	
	public final void setBearing(float bearing) {
		if (locationOverlay != null) {
			locationOverlay.setBearing(bearing);
		}
		container.setBearing(bearing);
	}
	
	public final void setLocation(Location location, boolean isGoodGps) {
		if (locationOverlay != null) {
			locationOverlay.setLocation(location, isGoodGps);
		}
	}
}
