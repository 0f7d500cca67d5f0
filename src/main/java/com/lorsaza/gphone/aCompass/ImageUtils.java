package com.lorsaza.gphone.aCompass;

import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Raw preview frames to JPEG through YuvImage, which exists from Froyo on; only loaded there.
 */
final class ImageUtils {
	private static ImageUtils instance;

	static ImageUtils getInstance() {
		if (instance == null) {
			instance = new ImageUtils();
		}
		return instance;
	}

	/**
	 * Writes the frame of the given ImageFormat (NV21 or YUY2) as a JPEG of quality 90.
	 */
	void compressToJpeg(byte[] data, int format, int width, int height, OutputStream out)
			throws IOException {
		// With null strides, YuvImage derives the row strides from the width and format.
		if (!new YuvImage(data, format, width, height, null).compressToJpeg(
				new Rect(0, 0, width, height), 90, out)) {
			// compressToJpeg reports failure by returning false, so it is turned into an exception
			// here.
			throw new IOException("JPEG compression failed");
		}
	}
}
