/*
 * Shows a live camera preview in a SurfaceView and saves one preview frame as a JPEG. Surface
 * callbacks drive the camera's lifecycle. surfaceCreated opens the camera, on a separate thread
 * from Froyo on and inline before that. surfaceChanged records the surface size and restarts the
 * preview with an adjusted preview size, and surfaceDestroyed or hidePreview stop and release the
 * camera. takePicture gives the target file to a reused one-shot preview callback, and savePicture
 * encodes frame bytes using the format and size that restartPreview last recorded.
 */
package com.lorsaza.gphone.aCompass;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.lorsaza.gphone.aCompassPro.R;
import com.lorsaza.gphone.util.DensityUtils;

import java.io.File;
import java.io.FileOutputStream;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Sent by savePicture only after the file has been written and closed without an exception.
	 */
	public static final String ACTION_TAKE_PICTURE_DONE = 
			CameraPreview.class.getName() + ".TakePictureDone";
	private static final String TAG = CameraPreview.class.getSimpleName();
	/**
	 * Guards the stopPreview calls so they are issued only after a startPreview has returned
	 * normally.
	 */
	private boolean previewing = false;
	/**
	 * Zero until surfaceChanged runs, and reset to zero when the surface is destroyed.
	 */
	int surfaceHeight;
	private int surfaceWidth;
	// Set from surfaceCreated until surfaceDestroyed; CameraStartThread reads it under the lock.
	boolean hasSurface;
	/**
	 * Null whenever no camera is open; release always goes with setting this back to null.
	 */
	Camera camera;

	// camera output
	private int previewFormat;
	/**
	 * Must match the byte layout of the frames that savePicture receives, so restartPreview
	 * refreshes it from the camera's preview size.
	 */
	private int previewWidth = 0;
	private int previewHeight = 0;

	/**
	 * Created lazily on the first takePicture and then reused; later calls only change its target
	 * file.
	 */
	private PreviewFrameCallback pictureCallback;

	/**
	 * @see View#View(Context)
	 */
	public CameraPreview(Context context) {
		this(context, null);
	}

	/**
	 * @see View#View(Context, AttributeSet)
	 */
	public CameraPreview(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @see View#View(Context, AttributeSet, int)
	 */
	public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		// Push buffers are required for camera preview surfaces on older platform levels.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Synchronized with surfaceDestroyed so that opening and releasing the camera cannot
	 * interleave. No camera is opened while the view is not visible.
	 */
	@Override
	public synchronized void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (getVisibility() == View.VISIBLE) {
			if (DensityUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
				// open the camera on another thread
				new CameraStartThread(this, holder).start();
			} else {
				try {
					// If the camera fails to open or to attach the display, the catch leaves
					// camera null, so surfaceChanged skips restartPreview.
					camera = openCamera();
					camera.setPreviewDisplay(holder);
				} catch (Exception e) {
					if (null != camera) {
						camera.release();
						camera = null;
					}
				}
			}
		}
	}

	/** Open the camera chosen in the preferences */
	final Camera openCamera() {
		int idx = PrefWnd.getActiveCamera(getContext());
		return CameraHelper.openCamera(idx);
	}

	@Override
	public synchronized void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		// Surface will be destroyed when we return, so stop the preview.
		surfaceHeight = 0;
		surfaceWidth = 0;
		if (camera != null) {
			if (previewing) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The size must be stored before restartPreview runs, because it reads these fields to
		// choose the preview size.
		this.surfaceWidth = w;
		this.surfaceHeight = h;

		if (camera != null) {
			restartPreview();
		}
	}

	/**
	 * Requires a non-null camera. Stops any running preview, then, only when the view is visible,
	 * re-reads the camera parameters and picks a preview size for the surface. It records the
	 * resulting size, falling back to the surface size when the camera reports none, and then
	 * restarts the preview.
	 */
	final void restartPreview() {
		if (previewing) {
			camera.stopPreview();
		}
	
		if (getVisibility() == View.VISIBLE) {
			Camera.Parameters cp = camera.getParameters();
			// savePicture uses this to choose between writing JPEG frames directly and converting
			// them.
			previewFormat = cp.getPreviewFormat();
	
			if (adjustParameters(cp, surfaceWidth, surfaceHeight)) {
				Camera.Size s = cp.getPreviewSize();
				if (null != s) {
					previewWidth = s.width;
					previewHeight = s.height;
				} else {
					previewWidth = surfaceWidth;
					previewHeight = surfaceHeight;
				}
	
				// A failure here is swallowed, so the preview still starts with the camera's
				// previous settings.
				try {
					camera.setParameters(cp);
				} catch (Exception e) {
				}
			} else {
				Camera.Size s = cp.getPreviewSize();
				if (null != s) {
					previewWidth = s.width;
					previewHeight = s.height;
				} else {
					previewWidth = surfaceWidth;
					previewHeight = surfaceHeight;
				}
			}
	
			try {
				camera.startPreview();
				// Set only when startPreview returns normally.
				previewing = true;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Returns true only when PreviewHelper changed cp; below Eclair no change is tried and the
	 * camera's current preview size is kept.
	 */
	private static boolean adjustParameters(Camera.Parameters cp, int sw, int sh) {
		boolean adjusted = false;

		if (DensityUtils.getSdkVersion() >= Build.VERSION_CODES.ECLAIR) {
			PreviewHelper ph = PreviewHelper.getInstance();
			adjusted = ph.chooseBestPreviewSize(cp, sw, sh);
		}

		return adjusted;
	}

	/**
	 * Does nothing while no camera is open. A one-shot callback delivers at most one frame.
	 */
	public final void takePicture(File file) {
		if (camera != null) {
			if (null == pictureCallback) {
				pictureCallback = new PreviewFrameCallback(this);
			}
			pictureCallback.setFile(file);
			try {
				camera.setOneShotPreviewCallback(pictureCallback);
			} catch (Exception e) {
			}
		}
	}

	public final void showPreview() {
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The camera is set to null even if stopPreview or release throws.
	 */
	public final void hidePreview() {
		if (previewing) {
			try {
				camera.stopPreview();
				camera.release();
			} catch (Exception e) {
			}
			camera = null;
			previewing = false;
		}

		if (getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Converts a frame into ARGB pixels. The frame holds a full-size luma plane followed by
	 * interleaved V,U pairs at half resolution, and yuv needs at least width*height*3/2 bytes.
	 * Example with a 4x4 frame: the pixel at i=2, j=3 has uvRow 1, so V is read at index
	 * 1*4+16+2=22 and U at index 23.
	 */
	private static void decodeYuv(int[] rgb, byte[] yuv, int width, int height) {
		final int ff = 0xff000000;

		final int frameSize = width * height;
		int u = 0;
		int v = 0;
		for (int j = 0; j < height; j++) {
			int uvRow = j >> 1;
			int yp = j * width;
			for (int i = 0; i < width; i++, yp++) {
				int y = (yuv[yp]);
				// Java bytes are signed, so adding 256 recovers luma in the range 0-255.
				if (y < 0)
					y += 256;
				if ((i & 1) != 1) {
					// chroma pair is shared by two pixels
					int uvp = uvRow * width + frameSize + (i >> 1) * 2;
					v = (yuv[uvp]);
					// Maps the chroma byte to a signed offset around 128: byte 200 is read as -56
					// and becomes 72, and byte 100 becomes -28.
					if (v < 0)
						v += 128;
					else
						v -= 128;
	
					uvp++;
					u = (yuv[uvp]);
					if (u < 0)
						u += 128;
					else
						u -= 128;
				}
	
				// convert yuv to rgb
				int blue = y + u + (u >> 2) + (u >> 3) + (u >> 5);
				// Sums of shifts act as fractional multipliers, which keeps the conversion in
				// integer arithmetic; red, for example, is y plus about 1.77 times v.
				int green = y - (v >> 2) + (v >> 4) + (v >> 5) - (u >> 1) + (u >> 3) + (u >> 4) + (u >> 5);
				int red = y + v + (v >> 1) + (v >> 2) + (v >> 6);
	
				// Clip rgb values to 0-255
				blue = blue < 0 ? 0 : ((blue > 255) ? 255 : blue);
				green = green < 0 ? 0 : ((green > 255) ? 255 : green);
				red = red < 0 ? 0 : ((red > 255) ? 255 : red);
	
				// Packs an opaque pixel with alpha 0xff in the top byte, followed by red, green
				// and blue.
				rgb[yp] = red << 16 | ff | green << 8 | blue;
			}
		}
	}

	/**
	 * Always writes a JPEG. JPEG frames are written unchanged; from Froyo, ImageUtils compresses
	 * the raw frame; older builds decode in Java and compress at quality 100. On any failure the
	 * stream is closed, a notice is shown and no broadcast is sent.
	 */
	final void savePicture(final byte[] data, final File file, final Context context) {
		if (file.exists()) {
			file.delete();
		}

		FileOutputStream fos = null;
		try {
			if (previewFormat == ImageFormat.JPEG) {
				fos = new FileOutputStream(file.getPath());
				fos.write(data);
				fos.close();
			} else if (DensityUtils.getSdkVersion() >= Build.VERSION_CODES.FROYO) {
				fos = new FileOutputStream(file.getPath());
				ImageUtils iu = ImageUtils.getInstance();
				iu.compressToJpeg(data, previewFormat, previewWidth, previewHeight, fos);
				fos.close();
			} else {
				// With a preview size of 0, createBitmap throws and control goes to the catch
				// block, which shows the error notice.
				int[] colors = new int[previewWidth * previewHeight];
				decodeYuv(colors, data, previewWidth, previewHeight);
				Bitmap bmp = Bitmap.createBitmap(colors, previewWidth, previewHeight, Bitmap.Config.ARGB_8888);

				// write to file
				fos = new FileOutputStream(file.getPath());
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				// If an exception occurs before this line, the bitmap is not recycled here.
				bmp.recycle();
			}

			context.sendBroadcast(new Intent(ACTION_TAKE_PICTURE_DONE));
		} catch (Exception e) {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ignored) {
				}
			}
			Toast.makeText(context, R.string.save_picture_error, Toast.LENGTH_SHORT).show();
		}
	}
}
