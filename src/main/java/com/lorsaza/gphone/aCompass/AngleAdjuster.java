package com.lorsaza.gphone.aCompass;

import com.lorsaza.gphone.aCompass.render.OverlayView;

/**
 * Connects drag-to-adjust gestures to the dial and overlay views.
 */
final class AngleAdjuster implements AngleSource {
    final ArWnd activity;

    AngleAdjuster(final ArWnd activity) {
        this.activity = activity;
    }

    @Override
    public final float getAngle() {
        return activity.dialView.getAzimuth();
    }

    /**
     * Starts an adjustment. It returns 0 when there is no overlay, and otherwise returns the
     * dial's current angle.
     */
    @Override
    public final float getInitialAngle() {
        activity.adjusting = true;
        float angle = 0;
        if (null != activity.overlayView) {
            angle = activity.dialView.getAzimuth();
            activity.dialView.setManual(true);
            if (activity.overlayView instanceof OverlayView) {
                ((OverlayView)activity.overlayView).setDragging(true);
                activity.onUserTouch();
            }
        }
        return angle;
    }

    @Override
    public final void onAnimationEnd() {
        activity.adjusting = false;
        if (null != activity.overlayView) {
            activity.dialView.setManual(false);
            if (activity.overlayView instanceof OverlayView) {
                ((OverlayView)activity.overlayView).setDragging(false);
            }
        }
    }

    /**
     * Applies the angle only when the overlay is an OverlayView. In any other case the call does
     * nothing.
     */
    @Override
    public final void setAngle(float angle) {
        if ((null != activity.overlayView)
                && (activity.overlayView instanceof OverlayView)) {
            ((OverlayView)activity.overlayView).setDragAngle(angle);
            activity.dialView.setHeading(angle);
        }
    }
}
