/*
 * Checks the AR overlay: the dial drawn by OverlayView's renderer, dragging the dial with
 * spring-back, and CompassRenderer's index buffers. GL10 is replaced by a proxy that logs every
 * call as its name and arguments and does nothing, so tests read back calls by name. An
 * orientation sensor is added to the shadow SensorManager before ArWnd starts, so the activity can
 * listen to it; turn sends azimuth events to it.
 */
package com.lorsaza.gphone.aCompass.render;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsaza.gphone.aCompass.ArWnd;
import com.lorsaza.gphone.aCompass.ScreenshotRenderer;
import com.lorsaza.gphone.aCompassPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
	/**
	 * Each entry is {method name, argument array}. The array is null for calls without arguments,
	 * as Proxy passes null then.
	 */
	private final List<Object[]> log = new ArrayList<>();
	private final GL10 gl = gl(log);
	private final Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
	private ArWnd a;

	/** A GL10 that logs each call as {name, args}. */
	public static GL10 gl(List<Object[]> log) {
		// The handler returns null for every call. Any GL10 method with a primitive return type
		// would throw a NullPointerException on unboxing, so the code under test can only use void
		// calls here.
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(p, m, args) -> {
					log.add(new Object[] { m.getName(), args });
					return null;
				});
	}

	public static List<Object[]> calls(List<Object[]> log, String name) {
		// Argument arrays come back in call order, in an unmodifiable list.
		return log.stream().filter(c -> c[0].equals(name)).map(c -> (Object[]) c[1]).toList();
	}

	private OverlayView start() {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class)).addSensor(compass);
		a = Robolectric.buildActivity(ArWnd.class, new Intent().putExtra(ArWnd.EXTRA_START_FROM_MAIN, true))
				.setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (OverlayView) ((ViewGroup) a.findViewById(R.id.overlay_frame)).getChildAt(0);
	}

	// In portrait the heading is the sensor's azimuth plus 90.
	private void turn(float azimuth) {
		// Only the azimuth is set; pitch and roll stay zero.
		shadowOf(a.getSystemService(SensorManager.class)).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(compass, new float[] { azimuth, 0, 0 }).build());
	}

	private String heading() {
		// Keeps only the text before the degree sign.
		return ((TextView) a.findViewById(R.id.direction)).getText().toString().split("\u00B0")[0];
	}

	private static void touch(OverlayView v, int action, float x) {
		// Every touch lands at y=10 with zero event times and meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}

	/**
	 * Reads a private field declared on the object's own class; fields inherited from a superclass
	 * are not found.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void dialTurnsToHeading() {
		ScreenshotRenderer r = start().getRenderer();
		// An azimuth of 10 gives a heading of 100, which must be the angle of the first glRotatef,
		// about the y axis.
		turn(10);
		r.onSurfaceCreated(gl, null);
		// One texture name is generated and two images are uploaded.
		assertEquals(1, calls(log, "glGenTextures").size());
		assertEquals(2, calls(log, "glTexImage2D").size());
		for (Object[] upload : calls(log, "glTexImage2D")) {
			// Argument 8 of glTexImage2D is the pixel buffer. It must be rewound to position 0 so
			// the whole image is read.
			assertEquals(0, ((Buffer) upload[8]).position());
		}
		r.onDrawFrame(gl);
		assertArrayEquals(new Object[] { 100f, 0f, 1f, 0f }, calls(log, "glRotatef").get(0));
	}

	@Test
	public void dragTurnsHeadingThenSpringsBack() throws Exception {
		OverlayView v = start();
		turn(10);
		// While the quarter-width drag is held, the dial, the map layout's bearing field and the
		// heading text must all read 190, with adjusting set.
		touch(v, MotionEvent.ACTION_DOWN, 0);
		touch(v, MotionEvent.ACTION_MOVE, v.getWidth() / 4f);
		turn(20);
		Object map = ((ViewGroup) a.findViewById(R.id.map_frame)).getChildAt(0);
		assertEquals(190f, v.getDialAngle(), 1e-3);
		assertEquals(190f, (float) field(map, "bearing"), 1e-3);
		assertEquals("190", heading());
		assertEquals(true, field(a, "adjusting"));
		touch(v, MotionEvent.ACTION_UP, 0);
		// 1100 ms of looper time lets the spring-back finish. The heading then follows the sensor
		// again: azimuth 20 gives 110, and 30 gives 120.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(false, field(a, "adjusting"));
		assertEquals("110", heading());
		turn(30);
		assertEquals("120", heading());
		assertEquals(120f, v.getDialAngle(), 0);
	}

	@Test
	public void indexesStayWithinVertices() {
		// This render CompassRenderer takes no context and is driven only through the logging GL.
		CompassRenderer c = new CompassRenderer();
		c.loadTextures(gl);
		c.draw(gl);
		List<Object[]> draws = calls(log, "glDrawElements"), vertices = calls(log, "glVertexPointer");
		// Per draw: the index count and the largest index. The vertex buffer must hold exactly
		// largest + 1 vertices of 3 floats each; for example, 78 vertices give a capacity of 234.
		int[][] expected = { { 300, 77 }, { 27, 26 }, { 600, 129 } };
		for (int i = 0; i < 3; i++) {
			ByteBuffer b = (ByteBuffer) draws.get(i)[3];
			int max = 0;
			// Indices are unsigned bytes, so & 0xFF is needed for values above 127 such as 129.
			for (int j = 0; j < b.capacity(); j++) {
				max = Math.max(max, b.get(j) & 0xFF);
			}
			assertArrayEquals(expected[i], new int[] { (int) draws.get(i)[1], max });
			assertEquals(max + 1, ((Buffer) vertices.get(i)[3]).capacity() / 3);
		}
	}
}
