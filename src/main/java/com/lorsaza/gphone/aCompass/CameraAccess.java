package com.lorsaza.gphone.aCompass;

import android.hardware.Camera;

/**
 * Camera ids and counts, which exist from API level 9 on; only loaded there.
 */
final class CameraAccess {
	private static CameraAccess instance;

	static CameraAccess getInstance() {
		// Created on first call. Callers must not reach this class below API level 9.
		if (instance == null) {
			instance = new CameraAccess();
		}
		return instance;
	}

	int getCameraCount() {
		return Camera.getNumberOfCameras();
	}

	Camera openCamera(int camId) {
		return Camera.open(camId);
	}
}
