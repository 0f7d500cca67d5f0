/*
 * Static helpers that choose and open a camera. On Gingerbread and later they use the multi-camera
 * API through CameraAccess. On older SDKs they use Camera.open() with only id 0.
 */
package com.lorsaza.gphone.aCompass;

import android.hardware.Camera;
import android.os.Build;

import com.lorsaza.gphone.util.DensityUtils;

public final class CameraHelper {
    /**
     * False on SDKs before Gingerbread, which this code treats as having a single camera.
     */
    public static boolean hasMultipleCameras() {
        if (DensityUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            return (CameraAccess.getInstance().getCameraCount() > 1);
        } else {
            return false;
        }
    }

    public static Camera openCamera(int camId) {
        Camera c;
        if (DensityUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            final CameraAccess access = CameraAccess.getInstance();
            final int camCnt = access.getCameraCount();
            // Negative ids become 0, ids from the count on the last camera.
            if (camId < 0) {
                camId = 0;
            } else if (camId >= camCnt) {
                camId = camCnt - 1;
            }
            c = CameraAccess.getInstance().openCamera(camId);
        } else {
            // The requested id is not used here, because older SDKs open the default camera.
            c = Camera.open();
        }
        return c;
    }

    public static int nextCameraId(int currentCamId) {
        int id;
        if (DensityUtils.getSdkVersion() >= Build.VERSION_CODES.GINGERBREAD) {
            final CameraAccess access = CameraAccess.getInstance();
            final int camCnt = access.getCameraCount();
            if (camCnt <= 1) {
                id = 0;
            } else {
                // Round-robin with wrap: with 3 cameras, id 1 goes to 2 and id 2 goes to 0. With
                // one camera or none, the result stays 0.
                id = (currentCamId + 1) % camCnt;
            }
        } else {
            id = 0;
        }
        return id;
    }
}
