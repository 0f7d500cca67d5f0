/*
 * Checks the render2 compass: CompassRenderer turns accelerometer and magnetic field events into a
 * matrix applied with glMultMatrixf, and is registered while ArWnd is resumed. It also checks
 * MeshModel strips and the Vec3 helpers. GL calls go through OverlayTest's logging proxy. frame
 * draws one frame and returns the last matrix multiplied in, so each assert sees only that frame.
 */
package com.lorsaza.gphone.aCompass.render2;

import static com.lorsaza.gphone.aCompass.render.OverlayTest.calls;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.lorsaza.gphone.aCompass.ArWnd;
import com.lorsaza.gphone.aCompass.render.OverlayTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class Compass3dTest {
	private final List<Object[]> log = new ArrayList<>();
	private final GL10 gl = OverlayTest.gl(log);
	private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor mag = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
	private final ShadowSensorManager sensors = shadowOf(
			RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));

	private static SensorEvent event(Sensor s, float... values) {
		return SensorEventBuilder.newBuilder(s, values).build();
	}

	/**
	 * Clearing the log first limits calls to this frame. The get fails if no glMultMatrixf was
	 * made.
	 */
	private float[] frame(CompassRenderer r) {
		log.clear();
		r.onDrawFrame(gl);
		List<Object[]> m = calls(log, "glMultMatrixf");
		return (float[]) m.get(m.size() - 1)[0];
	}

	/**
	 * The display rotation is set before the renderer is built. A new renderer per call keeps
	 * smoothing from earlier events out of the result.
	 */
	private float[] matrix(int rotation, float[] a, float[] m) {
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
		CompassRenderer r = new CompassRenderer(RuntimeEnvironment.getApplication(), null);
		r.onSensorChanged(event(acc, a));
		r.onSensorChanged(event(mag, m));
		return frame(r);
	}

	@Test
	public void compassFollowsSensorsWhileResumed() {
		// With the overlay preference at 2, ArWnd must register a render2 CompassRenderer for both
		// sensors.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("overlay", 2).commit();
		sensors.addSensor(acc);
		sensors.addSensor(mag);
		var c = Robolectric.buildActivity(ArWnd.class,
				new Intent().putExtra(ArWnd.EXTRA_START_FROM_MAIN, true)).setup();
		CompassRenderer r = (CompassRenderer) sensors.getListeners().stream()
				.filter(l -> l instanceof CompassRenderer).findFirst().get();
		assertTrue(sensors.hasListener(r, acc) && sensors.hasListener(r, mag));
		// Gravity along z and a field pointing along y and down give a matrix with the y and z
		// rows swapped.
		sensors.sendSensorEventToListeners(event(acc, 0, 0, 9.81f));
		sensors.sendSensorEventToListeners(event(mag, 0, 30, -40));
		r.onSurfaceChanged(gl, 4, 4);
		// A requested capture makes the frame end with glReadPixels after 8 glDrawArrays, and
		// leaves a capture to take.
		r.requestCapture();
		assertArrayEquals(new float[] { 1, 0, 0, 0, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 0, 1 }, frame(r), 1e-6f);
		assertEquals(8, calls(log, "glDrawArrays").size());
		assertEquals("glReadPixels", log.get(log.size() - 1)[0]);
		assertNotNull(r.takeCapture());
		// North turns 90 degrees; smoothed with 15% weight, the axis turns 10.
		sensors.sendSensorEventToListeners(event(mag, 30, 0, -40));
		// Element 8 of the matrix is the sine of the smoothed 10 degree turn.
		assertEquals(Math.sin(Math.toRadians(10)), frame(r)[8], 1e-3);
		// Pausing must unregister the renderer from every sensor.
		c.pause();
		assertFalse(sensors.hasListener(r));
	}

	@Test
	public void turnedDisplayRemapsAxes() {
		// At ROTATION_90 the readings are given as (y, -x), and at ROTATION_180 as (-x, -y). For
		// example, {1, 2, 9} becomes {2, -1, 9} and {-1, -2, 9}. Each must give the unturned
		// matrix.
		float[] m = matrix(Surface.ROTATION_0, new float[] { 1, 2, 9 }, new float[] { -20, 30, -40 });
		assertArrayEquals(m, matrix(Surface.ROTATION_90, new float[] { 2, -1, 9 }, new float[] { 30, 20, -40 }),
				1e-5f);
		assertArrayEquals(m, matrix(Surface.ROTATION_180, new float[] { -1, -2, 9 },
				new float[] { 20, -30, -40 }), 1e-5f);
	}

	@Test
	public void meshStripsAndVectors() {
		// The z of alternating strip vertices: 0 and 2 for MeshModel(true), 0.9 and 1.7 for
		// MeshModel(false).
		float[][] heights = { { 0, 2 }, { 0.9f, 1.7f } };
		for (int model = 0; model < 2; model++) {
			log.clear();
			new MeshModel(model == 0).draw(gl);
			assertArrayEquals(new Object[] { GL10.GL_TRIANGLE_STRIP, 0, 10 }, calls(log, "glDrawArrays").get(0));
			FloatBuffer v = (FloatBuffer) calls(log, "glVertexPointer").get(0)[3];
			for (int i = 0; i < 10; i++) {
				assertEquals(heights[model][i % 2], v.get(3 * i + 2), 0);
			}
			// Vertex 8, at float index 24, must repeat vertex 0 so the 10-vertex strip closes on
			// itself.
			assertEquals(v.get(0), v.get(24), 1e-6f);
		}
		// Cross product (2*6-3*5, 3*4-1*6, 1*5-2*4) = (-3, 6, -3); dot 4+10+18 = 32; (3, 0, 4) has
		// length 5.
		assertArrayEquals(new float[] { -3, 6, -3 }, Vec3.cross(new float[] { 1, 2, 3 }, new float[] { 4, 5, 6 }), 0);
		assertEquals(32, Vec3.dot(new float[] { 1, 2, 3 }, new float[] { 4, 5, 6 }), 0);
		assertArrayEquals(new float[] { 0.6f, 0, 0.8f }, Vec3.normalize(new float[] { 3, 0, 4 }), 1e-6f);
	}
}
