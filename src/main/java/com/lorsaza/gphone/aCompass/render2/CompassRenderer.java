/*
 * Draws a 3D compass with OpenGL ES 1.0 that turns with the device, using the accelerometer and
 * the magnetometer. Sensor callbacks store both vectors under the object lock, remapped by
 * orientationFlags, and request a render while the view is attached and visible. Each onDrawFrame
 * copies the vectors, normalizes and low-pass filters them, and builds a rotation from gravity and
 * the horizontal part of the magnetic field. It then draws four direction marks and two crossed
 * needles. registerSensors and unregisterSensors can be called repeatedly, because a shared flag
 * keeps the listener registered at most once.
 */
package com.lorsaza.gphone.aCompass.render2;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.view.View;

import com.lorsaza.gphone.aCompass.App;
import com.lorsaza.gphone.aCompass.ScreenshotRenderer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * OpenGL renderer for 3D compass.
 */
public class CompassRenderer extends ScreenshotRenderer implements SensorEventListener {

	/**
	 * Bit 1 turns the X/Y sensor axes by 90 degrees and bit 2 flips their signs. The value is read
	 * only in the constructor.
	 */
	private int orientationFlags;
	private Context context;
	private GLSurfaceView surfaceView;
	private boolean pendingReset;
	private boolean sensorsRegistered;
	/**
	 * When true, the Y component of smoothed gravity is clamped to ±0.8 instead of ±0.88.
	 */
	private boolean mirrored;
	/**
	 * Pixels cut from the surface width, read only in onSurfaceChanged, so a new value takes
	 * effect at the next surface change.
	 */
	private int widthOffset;

	private static final String TAG = CompassRenderer.class.getSimpleName();

	/**
	 * Sets the mirror flag and the width reserved beside the surface view.
	 * 
	 * @param mirror
	 *            Selects the tighter tilt clamp
	 * @param widthOffset
	 *            Width subtracted from the surface view width
	 */
	public final void setMirror(boolean mirror, int widthOffset) {
		this.mirrored = mirror;
		this.widthOffset = widthOffset;
	}

	public CompassRenderer(Context context, GLSurfaceView view) {
		super(context);
		this.context = context;
		surfaceView = view;
		pendingReset = false;
		orientationFlags = App.getOrientationFlags(context);
	}

	public final void registerSensors() {
		if (!sensorsRegistered) {
			// The flag is set even when neither sensor exists, so a second call does not retry
			// until unregisterSensors clears it.
			sensorsRegistered = true;
			SensorManager smgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			Sensor sensor = smgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			if (null != sensor) {
				// Both sensors share this listener, and onSensorChanged tells them apart by sensor
				// type.
				smgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}

			sensor = smgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (null != sensor) {
				smgr.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
			}
		}
	}

	public final void unregisterSensors() {
		if (sensorsRegistered) {
			SensorManager smgr = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			smgr.unregisterListener(this);
			sensorsRegistered = false;
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// The camera sits 3 units out on +Z and looks at the origin with Y up. The models extend
		// at most about 2 units from the origin, which keeps them between the near plane (1) and
		// the far plane (10).
		GLU.gluLookAt(gl, 0f, 0f, 3f, 0f, 0f, 0f, 0f, 1f, 0f);

		float[] accel = getAccel();
		float[] mag = getMag();

		// getAccel and getMag return copies taken under the sensor lock, so a frame never sees a
		// half-written vector.
		if (accel != null && mag != null) {
			// Normalizing before smoothing makes the filter mix directions only, so the field
			// strength and gravity magnitude do not weight the average.
			accel = Vec3.normalize(accel);
			mag = Vec3.normalize(mag);

			// Smooth vectors
			if (smoothedAccel == null) {
				// The first frame seeds the filter with the current reading instead of starting
				// from zero.
				smoothedAccel = accel.clone();
			}
			if (smoothedMag == null) {
				smoothedMag = mag.clone();
			}
			// Exponential low-pass: each frame keeps 85% of the old value. For example, an old
			// value of 1.0 and an input of 0.0 gives 0.85, then 0.7225 on the next frame.
			final float alpha = 0.85f;
			for (int i = 0; i < 3; ++i) {
				smoothedAccel[i] = alpha * smoothedAccel[i]
						+ (1.0f - alpha) * accel[i];
				smoothedMag[i] = alpha * smoothedMag[i]
						+ (1.0f - alpha) * mag[i];
			}

			// Re-normalize again
			smoothedAccel = Vec3.normalize(smoothedAccel);
			smoothedMag = Vec3.normalize(smoothedMag);

			// Common variables
			float[] EG = smoothedAccel;
			// EF is the field minus its projection on gravity, which is its horizontal component.
			// For example, EG=(0,0,-1) and mag=(0,0.5,-0.866) give dot=0.866 and EF=(0,0.5,0),
			// normalized to (0,1,0).
			float dot = Vec3.dot(EG, smoothedMag);
			float[] EF = new float[] { smoothedMag[0] - EG[0] * dot,
					smoothedMag[1] - EG[1] * dot, smoothedMag[2] - EG[2] * dot };
			EF = Vec3.normalize(EF);
			// For EG=(0,0,-1) and EF=(0,1,0) this gives (1,0,0), which is perpendicular to both.
			float[] EH = Vec3.cross(EG, EF); // Screen east

			// EG and smoothedAccel are the same array, so the clamp also changes the filter state
			// carried into the next frame. EH and EF were already computed from the unclamped
			// value, so only the matrix's second column sees the clamp.
			if (mirrored == true) {
				smoothedAccel[1] = Math.max(-0.8f, Math.min(0.8f, smoothedAccel[1]));
			} else {
				smoothedAccel[1] = Math.max(-0.88f, Math.min(0.88f, smoothedAccel[1]));
			}

			// Transformation matrix built from the EH, -EG and EF axes
			float[] matrix = new float[16];
			// glMultMatrixf reads column-major, so each group of four entries is one column. Model
			// X maps to EH, model Y to minus gravity (up), and model Z to EF (north).
			matrix[0] = EH[0];
			matrix[1] = EH[1];
			matrix[2] = EH[2];
			matrix[3] = 0f;
			matrix[4] = -smoothedAccel[0];
			matrix[5] = -smoothedAccel[1];
			matrix[6] = -smoothedAccel[2];
			matrix[7] = 0f;
			matrix[8] = EF[0];
			matrix[9] = EF[1];
			matrix[10] = EF[2];
			matrix[11] = 0f;
			matrix[12] = 0f;
			matrix[13] = 0f;
			matrix[14] = 0f;
			matrix[15] = 1f;
			gl.glMultMatrixf(matrix, 0);
		}

		// Lighting
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambientLight, 0);
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, diffuseLight, 0);
		// The light position is transformed by the modelview matrix current at this call, so the
		// light turns together with the compass.
		gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lightPosition, 0);

		// Draw direction marks
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
				silverMaterial, 0);
		// The rotations add up to 45+90+90+90+45 = 360 degrees. The marks land at 45, 135, 225 and
		// 315, and the matrix ends where it began, so the red needle points along model Z.
		gl.glRotatef(45, 0f, 1f, 0f); // First mark at 45 degrees
		dialModel.draw(gl);
		gl.glRotatef(90, 0f, 1f, 0f); // Second mark
		dialModel.draw(gl);
		gl.glRotatef(90, 0f, 1f, 0f); // Third mark
		dialModel.draw(gl);
		gl.glRotatef(90, 0f, 1f, 0f); // Fourth mark
		dialModel.draw(gl);
		gl.glRotatef(45, 0f, 1f, 0f); // Back to zero degree

		// Draw needle - start with a red north-point
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
				redMaterial, 0);
		needleModel.draw(gl);
		// Opposite end in gray
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
				grayMaterial, 0);
		// The red and gray halves sit 180 degrees apart. The next 90 and 180 degree turns put the
		// two yellow halves at 270 and 90 degrees.
		gl.glRotatef(180f, 0f, 1f, 0f);
		needleModel.draw(gl);

		// Draw the crossing needle in yellow
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT_AND_DIFFUSE,
				yellowMaterial, 0);
		gl.glRotatef(90f, 0f, 1f, 0f);
		needleModel.draw(gl);
		// Opposite end
		gl.glRotatef(180f, 0f, 1f, 0f);
		needleModel.draw(gl);

		super.onDrawFrame(gl);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Reserve UI space
		final int w = width - widthOffset;

		float left;
		float right;
		// The orientation is chosen on the reduced width. For example, width 1080, offset 0 and
		// height 1920 give portrait with a half-height of 1.55.
		if (w > height) {
			// Landscape
			left = 1.25f;
			right = 1.25f;
		} else {
			// Portrait
			left = 1.55f;
			right = 1.55f;
		}

		// The viewport starts at x=0, so the reserved widthOffset strip is left on the right side.
		gl.glViewport(0, 0, w, height);
		// With w=1080, height=1920 and right=1.55, ratio is 0.5625×1.55 ≈ 0.872. The frustum then
		// spans x ±0.872 and y from -1.37 to 1.73, because offY moves the view window up by 0.18.
		final float ratio = (float) w / height * right;
		final float offY = 0.18f;
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glFrustumf(-ratio + 0f, ratio + 0f, -left + offY, left + offY, 1f,
				10f);
		// The base class receives the reduced width, not the full surface width.
		super.onSurfaceChanged(gl, w, height);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		gl.glDisable(GL10.GL_DITHER);
		gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_FASTEST);
		gl.glClearColor(0f, 0f, 0f, 0f);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_LINE_SMOOTH);
		gl.glEnable(GL10.GL_MULTISAMPLE);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		gl.glClearDepthf(1f);
		gl.glShadeModel(GL10.GL_SMOOTH);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_LIGHT0);
		pendingReset = false;
		super.onSurfaceCreated(gl, config);
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event) {
		// Negate the accelerometer vector
		switch (event.sensor.getType()) {
		// The accelerometer reports the reaction to gravity (about +9.81 upward at rest), so
		// negating it gives a vector that points down.
		case Sensor.TYPE_ACCELEROMETER:
			accelVector[0] = -event.values[0];
			accelVector[1] = -event.values[1];
			accelVector[2] = -event.values[2];
			break;

		case Sensor.TYPE_MAGNETIC_FIELD:
			magVector[0] = event.values[0];
			magVector[1] = event.values[1];
			magVector[2] = event.values[2];
			break;
		}

		// Remap X/Y axes when orientation flag 1 is set
		if ((orientationFlags & 1) != 0) {
			// This mapping overwrites all three components written above. With accelerometer
			// values (a,b,c) the result is (b,-a,-c).
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				accelVector[0] = event.values[1];
				accelVector[1] = -event.values[0];
				accelVector[2] = -event.values[2];
				break;

			case Sensor.TYPE_MAGNETIC_FIELD:
				magVector[0] = -event.values[1];
				magVector[1] = event.values[0];
				magVector[2] = event.values[2];
				break;
			}
		}

		// Flip X/Y axes when orientation flag 2 is set
		if ((orientationFlags & 2) != 0) {
			// This block also overwrites all three components, so when bits 1 and 2 are both set
			// only this mapping remains. Accelerometer (a,b,c) becomes (a,b,-c).
			switch (event.sensor.getType()) {
			case Sensor.TYPE_ACCELEROMETER:
				accelVector[0] = event.values[0];
				accelVector[1] = event.values[1];
				accelVector[2] = -event.values[2];
				break;

			case Sensor.TYPE_MAGNETIC_FIELD:
				magVector[0] = -event.values[0];
				magVector[1] = -event.values[1];
				magVector[2] = event.values[2];
				break;
			}
		}

		// A render is not requested while the view has no window token or is hidden.
		if (surfaceView != null && surfaceView.getWindowToken() != null
				&& surfaceView.getVisibility() == View.VISIBLE) {
			surfaceView.requestRender();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// Needle model
	private MeshModel needleModel = new MeshModel(true);

	// Direction-mark model
	private MeshModel dialModel = new MeshModel(false);

	// Accelerometer data
	private float[] accelVector = { 1f, -9f, -4f };

	// Magnetic-meter data
	private float[] magVector = { -3f, 2f, -5f };

	/**
	 * Filter state, null until the first frame and then used only inside onDrawFrame.
	 */
	private float[] smoothedAccel;
	private float[] smoothedMag;

	// Define lighting
	private float[] ambientLight = { 0.2f, 0.2f, 0.2f, 1f };
	private float[] diffuseLight = { 1.0f, 1.0f, 1.0f, 1f };
	/**
	 * The fourth component of 1 makes this a positional light rather than a directional one.
	 */
	private float[] lightPosition = { 10f, 20f, -15f, 1f };

	/**
	 * RGBA values for GL_AMBIENT_AND_DIFFUSE, each with an alpha of 0.9.
	 */
	private float[] grayMaterial = { 0.3f, 0.3f, 0.3f, 0.9f };
	private float[] silverMaterial = { 0.8f, 0.8f, 0.8f, 0.9f };
	private float[] yellowMaterial = { 1f, 1f, 0f, 0.9f };
	private float[] redMaterial = { 1f, 0f, 0f, 0.9f };

	private synchronized float[] getAccel() {
		return accelVector.clone();
	}

	private synchronized float[] getMag() {
		return magVector.clone();
	}
}
