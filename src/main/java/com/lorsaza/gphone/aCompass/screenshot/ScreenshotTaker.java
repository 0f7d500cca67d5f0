package com.lorsaza.gphone.aCompass.screenshot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.os.Build;
import android.os.Environment;

import com.lorsaza.gphone.aCompass.CameraPreview;
import com.lorsaza.gphone.aCompass.ScreenshotRenderer;
import com.lorsaza.gphone.util.DensityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Takes a screenshot: the camera frame with the overlay frame on top, written as one JPEG, tagged
 * with the position, then shown in the share window.
 */
public final class ScreenshotTaker extends BroadcastReceiver {
	private final Activity activity;
	private final File frameFile;
	private ScreenshotRenderer renderer;
	private Location location;

	public ScreenshotTaker(Activity activity) {
		this.activity = activity;
		// One fixed file in the cache; it is deleted once the screenshot has been written.
		frameFile = new File(activity.getCacheDir(), "frame.jpg");
	}

	/**
	 * Asks the renderer, which may be null, for its next frame and the preview for its next
	 * camera frame; the screenshot is made when the camera frame is saved.
	 */
	public final void take(CameraPreview preview, ScreenshotRenderer renderer, Location location) {
		// Kept for onReceive; the renderer may be null, and then there is no overlay.
		this.renderer = renderer;
		this.location = location;
		if (renderer != null) {
			// Asked before the camera picture, so the overlay capture is pending when the camera
			// frame arrives.
			renderer.requestCapture();
		}
		IntentFilter filter = new IntentFilter(CameraPreview.ACTION_TAKE_PICTURE_DONE);
		// From API 33, RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
		if (DensityUtils.getSdkVersion() >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(this, filter);
		}
		// Called after registering, so the done broadcast cannot arrive before the receiver
		// exists.
		preview.takePicture(frameFile);
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Unregistered first, so each take() handles exactly one broadcast.
		activity.unregisterReceiver(this);
		Bitmap frame = BitmapFactory.decodeFile(frameFile.getPath());
		// An unreadable frame ends here without a screenshot, and the frame file is left in place.
		if (frame == null) {
			return;
		}
		// A mutable ARGB_8888 copy, because a Canvas can only draw into a mutable bitmap.
		Bitmap shot = frame.copy(Bitmap.Config.ARGB_8888, true);
		Bitmap overlay = (renderer != null) ? renderer.takeCapture() : null;
		if (overlay != null) {
			// The overlay is stretched to the full photo size, whatever its own size.
			new Canvas(shot).drawBitmap(overlay, null,
					new Rect(0, 0, shot.getWidth(), shot.getHeight()), null);
		}
		File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			// Falls back to internal storage when external storage is unavailable.
			dir = activity.getFilesDir();
		}
		File file = new File(dir, "aCompass_"
				+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(file);
			shot.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (Exception e) {
			// A failed write stops here: no geo tags, no share window, and the frame file is kept.
			return;
		}
		frameFile.delete();
		// Tagged only after the stream is closed, so the tags go into the finished JPEG.
		ExifWriter.writeGeoTags(file.getPath(), location);
		activity.startActivity(new Intent(activity, ShareScreenshotWnd.class)
				.putExtra("fn", file.getPath()));
	}
}
