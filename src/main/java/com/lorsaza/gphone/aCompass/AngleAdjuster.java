/*
 * Implements AngleSource over the activity's shared fields. getInitialAngle opens an adjustment by
 * setting the adjusting flag, switching the direction view to manual and marking an OverlayView as
 * dragging. setAngle then pushes each dragged angle to both the overlay and the direction view.
 * onAnimationEnd undoes those steps, and getAngle reads the direction view's azimuth at any
 * moment.
 */
package com.lorsaza.gphone.aCompass;

import com.lorsaza.gphone.aCompass.render.OverlayView;

/**
 * Connects drag-to-adjust gestures to the direction and overlay views.
 */
final class AngleAdjuster implements AngleSource {
    final ArWnd activity;

    AngleAdjuster(final ArWnd activity) {
        this.activity = activity;
    }

    @Override
    public final float getAngle() {
        return activity.directionView.getAzimuth();
    }

    /**
     * Starts an adjustment. It returns 0 when there is no overlay, and otherwise returns the
     * direction view's current heading.
     */
    @Override
    public final float getInitialAngle() {
        activity.adjusting = true;
        float angle = 0;
        if (null != activity.overlayView) {
            angle = activity.directionView.getAzimuth();
            activity.directionView.setManual(true);
            if (activity.overlayView instanceof OverlayView) {
                ((OverlayView)activity.overlayView).setDragging(true);
                activity.onUserTouch();
            }
        }
        return angle;
    }

    @Override
    public final void onAnimationEnd() {
        // Cleared even when there is no overlay, matching getInitialAngle, which sets it in every
        // case.
        activity.adjusting = false;
        if (null != activity.overlayView) {
            activity.directionView.setManual(false);
            if (activity.overlayView instanceof OverlayView) {
                ((OverlayView)activity.overlayView).setDragging(false);
            }
        }
    }

    @Override
    public final void setAngle(float angle) {
        // Only an OverlayView overlay takes drag angles. With any other overlay, or none, the call
        // is ignored and the heading is left unchanged.
        if ((null != activity.overlayView)
                && (activity.overlayView instanceof OverlayView)) {
            ((OverlayView)activity.overlayView).setDragAngle(angle);
            activity.directionView.setHeading(angle);
        }
    }
}
