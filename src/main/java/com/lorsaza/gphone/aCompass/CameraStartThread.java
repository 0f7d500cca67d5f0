package com.lorsaza.gphone.aCompass;

import android.hardware.Camera;
import android.view.SurfaceHolder;

/**
 * Opens the camera off the UI thread. It starts the preview only if the surface size is known by
 * then; otherwise surfaceChanged starts it.
 */
final class CameraStartThread extends Thread {
    final CameraPreview preview;
    final SurfaceHolder holder;

    CameraStartThread(CameraPreview preview, SurfaceHolder holder) {
        super();
        this.preview = preview;
        this.holder = holder;
    }

    @Override
    public final void run() {
        try {
            Camera opened = preview.openCamera();

            // Locked as surfaceDestroyed is, so a camera opened after it ran is released here.
            synchronized (preview) {
                if (!preview.hasSurface) {
                    opened.release();
                    return;
                }
                preview.camera = opened;
                preview.camera.setPreviewDisplay(holder);
                if (preview.surfaceHeight > 0) {
                    preview.restartPreview();
                }
            }
        } catch (Exception e) {
            synchronized (preview) {
                if (preview.camera != null) {
                    preview.camera.release();
                    preview.camera = null;
                }
            }
        }
    }
}
