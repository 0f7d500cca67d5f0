package com.lorsaza.gphone.aCompass;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base renderer of the overlays: a subclass calls onDrawFrame after drawing, and a frame asked
 * for with requestCapture is then read back as a bitmap.
 */
public class ScreenshotRenderer implements GLSurfaceView.Renderer {
	private int width;
	private int height;
	private boolean captureRequested;
	private Bitmap capture;

	public ScreenshotRenderer(Context context) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		synchronized (this) {
			// Without a surface size no capture is taken, and the request stays pending for a
			// later frame.
			if (!captureRequested || width <= 0 || height <= 0) {
				return;
			}
			captureRequested = false;
		}
		// GL rows run bottom-up in RGBA byte order; the bitmap wants top-down ARGB ints.
		final int[] pixels = new int[width * height];
		gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
				IntBuffer.wrap(pixels));
		// Two arrays of width*height ints each. 480x800 gives 384,000 ints, about 1.5 MB per
		// array.
		final int[] argb = new int[width * height];
		// GL row y, counted from the bottom, becomes bitmap row height-1-y, so GL's bottom row
		// lands last.
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int p = pixels[y * width + x];
				// The bytes read as int 0xAABBGGRR; swapping the R and B bytes gives ARGB. Opaque
				// red 0xFF0000FF becomes 0xFFFF0000.
				argb[(height - 1 - y) * width + x] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000)
						| ((p >> 16) & 0xff);
			}
		}
		final Bitmap bmp = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
		synchronized (this) {
			capture = bmp;
		}
	}

	/**
	 * The next drawn frame is kept for takeCapture.
	 */
	public final synchronized void requestCapture() {
		captureRequested = true;
		capture = null;
	}

	/**
	 * The captured frame, or null when none was drawn since requestCapture.
	 */
	public final synchronized Bitmap takeCapture() {
		final Bitmap bmp = capture;
		capture = null;
		return bmp;
	}
}
