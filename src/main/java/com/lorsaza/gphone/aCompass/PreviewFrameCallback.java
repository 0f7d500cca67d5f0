/*
 * Saves a preview frame's raw bytes through the preview's savePicture, to the file last given to
 * setFile; null frames are skipped.
 */
package com.lorsaza.gphone.aCompass;

import android.hardware.Camera;

import java.io.File;

final class PreviewFrameCallback implements Camera.PreviewCallback {
    final CameraPreview preview;

    private File file;

    PreviewFrameCallback(CameraPreview preview) {
        this.preview = preview;
    }

    /**
     * Must be called before a frame arrives; until then the file passed on is null.
     */
    final void setFile(File file) {
        this.file = file;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (null != data) {
            preview.savePicture(data, file, preview.getContext());
        }
    }
}
