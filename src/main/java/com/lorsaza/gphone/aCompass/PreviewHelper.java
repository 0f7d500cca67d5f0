package com.lorsaza.gphone.aCompass;

import android.hardware.Camera;

import java.util.List;

/**
 * Supported preview sizes exist from Eclair on; only loaded there.
 */
final class PreviewHelper {
	private static PreviewHelper instance;

	static PreviewHelper getInstance() {
		if (instance == null) {
			instance = new PreviewHelper();
		}
		return instance;
	}

	/**
	 * Picks the supported preview size nearest to the surface size. Returns true when it changed
	 * the preview size in cp.
	 */
	boolean chooseBestPreviewSize(Camera.Parameters cp, int width, int height) {
		final List<Camera.Size> sizes = cp.getSupportedPreviewSizes();
		// Null when the camera reports no list; the preview size is then left unchanged.
		if (sizes == null) {
			return false;
		}
		Camera.Size best = null;
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size s : sizes) {
			// Score is the sum of the width and height gaps. For 800x480, 720x480 scores 80 and
			// 640x480 scores 160. On a tie the first size wins.
			int diff = Math.abs(s.width - width) + Math.abs(s.height - height);
			if (diff < bestDiff) {
				best = s;
				bestDiff = diff;
			}
		}
		final Camera.Size current = cp.getPreviewSize();
		// False when the nearest size is already set, so the caller can skip reapplying the
		// parameters.
		if (best == null || best.equals(current)) {
			return false;
		}
		cp.setPreviewSize(best.width, best.height);
		return true;
	}
}
