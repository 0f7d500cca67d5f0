/*
 * The window's views exist only after onLicenseAccepted runs, and until then every view field
 * stays null, so onResume and onPause return early when directionView is unset. onLicenseAccepted
 * wires the camera preview, direction, location, speed and map views together and adds the overlay
 * that the saved overlay mode picks. onResume and onPause start and stop sensors, location, camera
 * preview and GL rendering as a pair. A preference change posts the same handler message as
 * resuming does. refreshViews pushes the settings into the views, and onViewsRefreshed offers a
 * restart when the saved overlay mode differs from the one built.
 */
package com.lorsaza.gphone.aCompass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.lorsaza.gphone.aCompass.RotateMap.MapLayerController;
import com.lorsaza.gphone.aCompass.render.OverlayView;
import com.lorsaza.gphone.aCompass.render2.CompassRenderer;
import com.lorsaza.gphone.aCompass.screenshot.ScreenshotTaker;
import com.lorsaza.gphone.aCompassPro.R;

/**
 * The AR window: camera picture with the compass overlay, heading, position, speed and the
 * rotating map. It runs only behind the license check.
 */
public class ArWnd extends MapActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	/**
	 * Intent extra that LicenseWnd.check reads: when it is true, the stored license expiry is not
	 * consulted.
	 */
	public static final String EXTRA_START_FROM_MAIN = "start_from_main";
	/**
	 * Menu item ids, also used as the switch cases in onOptionsItemSelected.
	 */
	private static final int MENU_SCREENSHOT = 1;
	private static final int MENU_DISPLAY = 2;
	private static final int MENU_CAMERA = 3;
	private static final int MENU_SETTINGS = 4;
	private static final int MENU_RATE = 5;

	/**
	 * Null until onLicenseAccepted runs, and onResume and onPause test it to tell whether the
	 * views were built.
	 */
	MyDirection directionView;
	/** Null, an OverlayView, or a GLSurfaceView running the 3D compass. */
	View overlayView;
	MapLayerController mapController;
	SpeedDisplay speedDisplay;
	MyLocation positionView;
	boolean adjusting;

	private Handler handler;
	private CameraPreview cameraPreview;
	private OrientationListener orientationListener;
	/**
	 * Set only when overlay mode 2 builds the GL view, so its sensor calls are guarded by a null
	 * test.
	 */
	private CompassRenderer renderer3d;
	/**
	 * The overlay mode the views were built with. onViewsRefreshed compares it with the saved
	 * setting, and onDialogCanceled writes it back.
	 */
	private int overlayMode;
	/**
	 * The camera the preview last opened, compared with the setting in refreshViews.
	 */
	private int cameraId;
	/**
	 * Kept so that a further settings change does not stack a second restart dialog while one is
	 * showing.
	 */
	private AlertDialog restartDialog;

	/**
	 * The package's launch intent, so a restart passes the license check again.
	 */
	public static Intent createLaunchIntent(Context context, String packageName) {
		return context.getPackageManager().getLaunchIntentForPackage(packageName);
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// LicenseWnd.check answers synchronously, through onAccepted or onDenied, before onCreate
		// returns.
		App.getInstance().licenseWnd.check(this, new LicenseHandler(this));
	}

	final void onLicenseAccepted() {
		// Installed before the layout is inflated, so failures while the views are being built
		// also reach it.
		Thread.currentThread().setUncaughtExceptionHandler(new ExceptionHandler(this));
		setContentView(R.layout.ar_wnd);
		handler = new ArWndHandler(this);

		cameraPreview = (CameraPreview) findViewById(R.id.camera);
		cameraPreview.setOnTouchListener(new TouchListener(this));
		// Read before any preview is shown, so refreshViews can tell a later camera change from
		// this starting value.
		cameraId = PrefWnd.getActiveCamera(this);
		directionView = (MyDirection) findViewById(R.id.direction);
		directionView.setOnTouchListener(new ResetTouchListener(this));
		positionView = (MyLocation) findViewById(R.id.location);
		positionView.setOnClickListener(new MapClickListener(this));
		speedDisplay = new SpeedDisplay((TextView) findViewById(R.id.speed));
		mapController = new MapLayerController(this);
		mapController.setZoomLevel(PrefWnd.getZoomLevel(this));
		directionView.setSources(positionView, new HeadingUpdater(this));
		positionView.setListener(new LocationUpdater(this));
		orientationListener = new OrientationListener(this);

		// Mode 1 builds the dial OverlayView with a drag-adjusted angle. Mode 2 builds a
		// GLSurfaceView for the 3D compass. Any other value leaves overlayView null, and nothing
		// is added to the overlay frame.
		overlayMode = PrefWnd.getOverlayMode(this);
		if (overlayMode == 1) {
			OverlayView view = new OverlayView(this);
			view.setAngleSource(new AngleAdjuster(this));
			overlayView = view;
		} else if (overlayMode == 2) {
			GLSurfaceView view = new GLSurfaceView(this);
			renderer3d = new CompassRenderer(this, view);
			// 8 bits each of RGBA, a 16-bit depth buffer and no stencil. The alpha channel
			// together with the translucent format lets the camera picture show through.
			view.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
			view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
			// Places the GL surface above the camera preview's surface while still behind the
			// window's normal views.
			view.setZOrderMediaOverlay(true);
			view.setRenderer(renderer3d);
			// Frames are drawn only when requested, as the screenshot path does with
			// requestRender.
			view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
			overlayView = view;
		}
		if (overlayView != null) {
			((FrameLayout) findViewById(R.id.overlay_frame)).addView(overlayView);
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		// MapActivity requires this answer, and no route is shown on this map.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A denied license finishes the window before its views exist.
		if (directionView == null) {
			return;
		}
		directionView.start();
		positionView.show();
		orientationListener.enable();
		cameraPreview.showPreview();
		// GLSurfaceView needs onResume and onPause forwarded from the activity to start and stop
		// its render thread.
		if (overlayView instanceof GLSurfaceView) {
			((GLSurfaceView) overlayView).onResume();
		}
		if (renderer3d != null) {
			renderer3d.registerSensors();
		}
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		// Posting the message that onSharedPreferenceChanged also posts covers settings changed
		// while paused, when the listener is unregistered.
		handler.sendEmptyMessage(100);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (directionView == null) {
			return;
		}
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		// The zoom is saved here so that the next onLicenseAccepted restores it.
		PrefWnd.setZoomLevel(this, mapController.getZoomLevel());
		directionView.stop();
		positionView.stopLocating();
		orientationListener.disable();
		cameraPreview.hidePreview();
		if (overlayView instanceof GLSurfaceView) {
			((GLSurfaceView) overlayView).onPause();
		}
		if (renderer3d != null) {
			renderer3d.unregisterSensors();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// Any key posts the same message, and which key changed is not passed on.
		handler.sendEmptyMessage(100);
	}

	/**
	 * Applies the settings to the views.
	 */
	final void refreshViews() {
		// A single unit setting drives both the location text and the speed display.
		final int unit = PrefWnd.getUnit(this);
		positionView.setUnit(unit);
		positionView.setCoordFormat(PrefWnd.isShowCoords(this), PrefWnd.getCoordFormat(this));
		speedDisplay.setUnitSystem(unit);
		speedDisplay.setVisible(PrefWnd.isShowSpeed(this));
		directionView.setUseGpsBearing(PrefWnd.isUseGpsDir(this));

		final int mapMode = PrefWnd.getMapMode(this);
		// Map mode 0 hides the map frame. Modes 1 and 2 show it, and only mode 2 keeps north up.
		findViewById(R.id.map_frame).setVisibility(mapMode == 0 ? View.GONE : View.VISIBLE);
		mapController.setNorthUp(mapMode == 2);

		// Hiding the preview releases the camera; shown again, it opens the one now chosen.
		final int camera = PrefWnd.getActiveCamera(this);
		// On the first refresh the id still matches the one read in onLicenseAccepted, so the
		// camera is not reopened.
		if (camera != cameraId) {
			cameraId = camera;
			cameraPreview.hidePreview();
			cameraPreview.showPreview();
		}
	}

	/**
	 * A new overlay choice needs a restart: it is asked for once per choice.
	 */
	final void onViewsRefreshed() {
		// The isShowing test keeps a single dialog open however many changes arrive. After the
		// dialog is dismissed, any later refresh that still finds the modes different asks again.
		if (PrefWnd.getOverlayMode(this) != overlayMode
				&& (restartDialog == null || !restartDialog.isShowing())) {
			restartDialog = new AlertDialog.Builder(this).setMessage(R.string.restart_msg)
					.setPositiveButton(R.string.restart, new RestartClickListener(this))
					.setOnCancelListener(new CancelListener(this)).show();
		}
	}

	/**
	 * The restart was declined: the setting goes back to the overlay that runs.
	 */
	final void onDialogCanceled() {
		// Writing the running mode back makes the saved mode equal the built one, so the check in
		// onViewsRefreshed stops asking.
		PrefWnd.setOverlayMode(this, overlayMode);
	}

	/**
	 * The 3D compass box of the display dialog.
	 */
	final void onOptionToggled(boolean checked) {
		// Checked picks mode 2 and unchecked picks mode 1. The write fires
		// onSharedPreferenceChanged, because the listener is registered while the window is
		// resumed.
		PrefWnd.setOverlayMode(this, checked ? 2 : 1);
	}

	/**
	 * Touching ends a spring-back of the dial at once.
	 */
	final void onUserTouch() {
		// With no overlay, or with the GL overlay, there is no spring to end.
		if (overlayView instanceof OverlayView) {
			((OverlayView) overlayView).endSpring();
		}
	}

	/**
	 * The map goes back to its default zoom.
	 */
	final void resetView() {
		// Zoom 0 is also what PrefWnd.getZoomLevel returns when nothing was saved.
		mapController.setZoomLevel(0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_SCREENSHOT, 0, R.string.menu_screenshot);
		menu.add(0, MENU_DISPLAY, 0, R.string.menu_display);
		if (CameraHelper.hasMultipleCameras()) {
			menu.add(0, MENU_CAMERA, 0, R.string.menu_camera);
		}
		menu.add(0, MENU_SETTINGS, 0, R.string.menu_settings);
		menu.add(0, MENU_RATE, 0, R.string.menu_rate);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SCREENSHOT:
			// The dial overlay hands over its own renderer; otherwise the 3D renderer goes to the
			// screenshot.
			new ScreenshotTaker(this).take(cameraPreview, (overlayView instanceof OverlayView)
					? ((OverlayView) overlayView).getRenderer() : renderer3d, positionView.getLocation());
			// In when-dirty mode nothing is drawn unless asked for, so a frame is requested here
			// for the renderer to capture.
			if (overlayView instanceof GLSurfaceView) {
				((GLSurfaceView) overlayView).requestRender();
			}
			return true;
		case MENU_DISPLAY:
			CheckBox box = new CheckBox(this);
			box.setText(R.string.compass_3d);
			// The box starts checked when the 3D compass is the saved choice.
			box.setChecked(PrefWnd.getOverlayMode(this) == 2);
			box.setOnCheckedChangeListener(new CheckedChangeListener(this));
			// The list items come from R.array.map_modes, in the same order as the PrefActions
			// modes 0, 1 and 2.
			new AlertDialog.Builder(this).setTitle(R.string.menu_display)
					.setItems(R.array.map_modes, new ChoiceClickListener(this)).setView(box).show();
			return true;
		case MENU_CAMERA:
			// Only the setting changes here; the preview switches when refreshViews sees the new
			// id.
			PrefWnd.setActiveCamera(this, CameraHelper.nextCameraId(PrefWnd.getActiveCamera(this)));
			return true;
		case MENU_SETTINGS:
			startActivity(new Intent(this, PrefWnd.class));
			return true;
		case MENU_RATE:
			new AlertDialog.Builder(this).setMessage(R.string.rate_msg)
					.setPositiveButton(R.string.yes, new MarketClickListener(this))
					.setNegativeButton(R.string.no, null).show();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
