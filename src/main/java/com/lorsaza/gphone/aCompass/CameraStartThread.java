package com.lorsaza.gphone.aCompass;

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
            preview.camera = preview.openCamera();

            synchronized (preview.camera) {
                preview.camera.setPreviewDisplay(holder);
                if (preview.surfaceHeight > 0) {
                    preview.restartPreview();
                }
            }
        } catch (Exception e) {
            if (preview.camera != null) {
                preview.camera.release();
                preview.camera = null;
            }
        }
    }
}
