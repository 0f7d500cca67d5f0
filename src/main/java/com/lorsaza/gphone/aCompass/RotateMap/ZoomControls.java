/*
 * A zoom bar of two buttons, inflated from a layout into this LinearLayout, with setters for their
 * click listeners and enabled state. show fades the bar in from transparent to opaque over 500 ms
 * and makes it visible.
 */
package com.lorsaza.gphone.aCompass.RotateMap;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.ZoomButton;

import com.lorsaza.gphone.aCompassPro.R;

public class ZoomControls extends LinearLayout {
    private final ZoomButton zoomInButton;
    private final ZoomButton zoomOutButton;

    public ZoomControls(Context context) {
        this(context, null);
    }

    public ZoomControls(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The bar itself never takes focus; hasFocus instead reports whether either button holds
        // it.
        setFocusable(false);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.zoom_controls, this, true);

        zoomInButton = (ZoomButton) findViewById(R.id.zoom_in);
        zoomOutButton = (ZoomButton) findViewById(R.id.zoom_out);
    }

    public final void setZoomInListener(OnClickListener listener) {
        zoomInButton.setOnClickListener(listener);
    }

    public final void setZoomOutListener(OnClickListener listener) {
        zoomOutButton.setOnClickListener(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bar consumes every touch that reaches it, so presses between the buttons do not pass
        // to views beneath.
        return true;
    }

    public final void show() {
        fadeIn();
    }

	private void fadeIn() {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        startAnimation(animation);
        setVisibility(View.VISIBLE);
    }

    public final void setZoomInEnabled(boolean isEnabled) {
        zoomInButton.setEnabled(isEnabled);
    }

    public final void setZoomOutEnabled(boolean isEnabled) {
        zoomOutButton.setEnabled(isEnabled);
    }

    @Override
    public boolean hasFocus() {
        return zoomInButton.hasFocus() || zoomOutButton.hasFocus();
    }
}
