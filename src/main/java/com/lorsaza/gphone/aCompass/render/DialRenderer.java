/*
 * Renders CompassRenderer's dial in a perspective frustum, clearing colour and depth each frame.
 * Before drawing, it turns the dial about the vertical axis by view.getDialAngle. Each callback
 * ends with the base ScreenshotRenderer call, so the stored size stays current and a requested
 * capture reads the frame just drawn.
 */
package com.lorsaza.gphone.aCompass.render;

import android.content.Context;
import android.opengl.GLU;

import com.lorsaza.gphone.aCompass.ScreenshotRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the dial of CompassRenderer, seen from above and in front, turned to the view's angle.
 */
final class DialRenderer extends ScreenshotRenderer {
	final OverlayView view;
	/**
	 * Its textures are loaded again on each surface creation, since a new GL context starts
	 * without them.
	 */
	private final CompassRenderer compass = new CompassRenderer();

	DialRenderer(Context context, OverlayView view) {
		super(context);
		this.view = view;
	}

	@Override
	public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glClearColor(0f, 0f, 0f, 0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glShadeModel(GL10.GL_SMOOTH);
		compass.loadTextures(gl);
		super.onSurfaceCreated(gl, config);
	}

	@Override
	public final void onSurfaceChanged(GL10 gl, int width, int height) {
		gl.glViewport(0, 0, width, height);
		// Math.max guards against a zero height. For 480x800 the ratio is 0.6, so the frustum
		// spans -0.6 to 0.6 across and -1 to 1 up, with the near plane at 1 and the far plane at
		// 20.
		final float ratio = (float) width / Math.max(1, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio, ratio, -1f, 1f, 1f, 20f);
		super.onSurfaceChanged(gl, width, height);
	}

	@Override
	public final void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The eye is 3 up and 4 back, aimed at a point slightly below the origin, with y as up.
		GLU.gluLookAt(gl, 0f, 3f, 4f, 0f, -0.5f, 0f, 0f, 1f, 0f);
		gl.glRotatef(view.getDialAngle(), 0f, 1f, 0f);
		compass.draw(gl);
		super.onDrawFrame(gl);
	}
}
