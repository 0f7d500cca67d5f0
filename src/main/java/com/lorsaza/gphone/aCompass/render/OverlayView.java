package com.lorsaza.gphone.aCompass.render;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.lorsaza.gphone.aCompass.AngleSource;
import com.lorsaza.gphone.aCompass.EasingMode;
import com.lorsaza.gphone.aCompass.ElasticInterpolator;
import com.lorsaza.gphone.aCompass.ScreenshotRenderer;

/**
 * The GL view of the dial overlay. It draws the dial turned to the heading of its angle source,
 * or to the drag angle while the user drags it; on release the dial springs back to the heading.
 */
public final class OverlayView extends GLSurfaceView {
	private final DialRenderer renderer;
	private AngleSource angleSource;
	/**
	 * Volatile because the GL thread reads these through getDialAngle while touch handling writes
	 * them.
	 */
	private volatile boolean dragging;
	private volatile float dragAngle;
	private float dragStartX;
	private float dragStartAngle;
	private ValueAnimator spring;

	public OverlayView(Context context) {
		super(context);
		renderer = new DialRenderer(context, this);
		// A translucent surface on top of the camera preview.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
		setZOrderMediaOverlay(true);
		setRenderer(renderer);
	}

	public final void setAngleSource(AngleSource source) {
		angleSource = source;
	}

	public final ScreenshotRenderer getRenderer() {
		return renderer;
	}

	public final void setDragging(boolean dragging) {
		this.dragging = dragging;
	}

	public final void setDragAngle(float angle) {
		dragAngle = angle;
	}

	/**
	 * The angle the dial is drawn at: the drag angle while dragging, else the heading.
	 */
	final float getDialAngle() {
		// Without an angle source the last drag angle is drawn.
		if (dragging || angleSource == null) {
			return dragAngle;
		}
		return angleSource.getAngle();
	}

	/**
	 * Ends a running spring-back at once.
	 */
	public final void endSpring() {
		if (spring != null) {
			// Cleared before end(), which calls the listeners at once, so a nested endSpring finds
			// nothing to end.
			ValueAnimator s = spring;
			spring = null;
			s.end();
		}
	}

	/**
	 * A drag across the whole width turns the dial by a full circle.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (angleSource == null) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			endSpring();
			dragStartX = event.getX();
			// Each drag starts from the source's initial angle, not from where the dial was last
			// drawn.
			dragStartAngle = angleSource.getInitialAngle();
			angleSource.setAngle(dragStartAngle);
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag of 180 px on a 720 px wide view from 10° gives 100°. Math.max avoids dividing
			// by zero before layout.
			float angle = dragStartAngle + (event.getX() - dragStartX) * 360f / Math.max(1, getWidth());
			// Folds negative angles too: -30 becomes 330.
			angleSource.setAngle(((angle % 360) + 360) % 360);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			springBack();
			break;
		default:
			break;
		}
		// Every event is consumed once there is an angle source, so the view keeps receiving the
		// moves of the drag.
		return true;
	}

	/**
	 * Animates from the drag angle to the heading the short way round, through the elastic ease.
	 */
	private void springBack() {
		// The difference is folded into [-180, 180), so the spring takes the short way: drag 350,
		// heading 10 gives target 370, a 20° turn and not -340.
		final float target = dragAngle
				+ ((((angleSource.getAngle() - dragAngle) % 360) + 540) % 360 - 180);
		// The target may lie outside [0, 360); SpringListener folds each value.
		spring = ValueAnimator.ofFloat(dragAngle, target);
		spring.setInterpolator(new ElasticInterpolator(EasingMode.OUT));
		spring.setDuration(1000);
		SpringListener listener = new SpringListener(angleSource);
		spring.addUpdateListener(listener);
		spring.addListener(listener);
		spring.start();
	}
}
