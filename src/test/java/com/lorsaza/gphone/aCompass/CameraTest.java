/*
 * Robolectric tests of CameraPreview, CameraStartThread and CameraHelper, with two fake cameras
 * registered before each test. surface() drives the surface callbacks in platform order: it
 * creates the surface, waits for the start thread to open the camera, checks the preview has not
 * started, then reports a size, which starts the preview. The tests check which camera opens, that
 * the preview draws on the view's holder, and that each teardown path releases the camera and
 * clears the field.
 */
package com.lorsaza.gphone.aCompass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Menu;

import com.lorsaza.gphone.aCompassPro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
	@Before
	public void cameras() {
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
	}

	public static ActivityController<ArWnd> start() {
		return Robolectric.buildActivity(ArWnd.class,
				new Intent().putExtra(ArWnd.EXTRA_START_FROM_MAIN, true)).setup();
	}

	/** The surface comes as the platform reports it; the preview waits for its size. */
	public static Camera surface(CameraPreview p, int w, int h) throws InterruptedException {
		// surfaceCreated opens the camera on a CameraStartThread. Joining every live thread of
		// that type ensures p.camera is set before it is read.
		p.surfaceCreated(p.getHolder());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof CameraStartThread) {
				t.join();
			}
		}
		// The preview starts only once surfaceChanged supplies a size.
		assertFalse(shadowOf(p.camera).isPreviewing());
		p.surfaceChanged(p.getHolder(), 0, w, h);
		return p.camera;
	}

	@Test
	public void previewOpensChosenCameraAndReleasesIt() throws Exception {
		PrefWnd.setActiveCamera(RuntimeEnvironment.getApplication(), 1);
		ActivityController<ArWnd> c = start();
		CameraPreview p = c.get().findViewById(R.id.camera);
		Camera cam = surface(p, 300, 200);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cam).isPreviewing());
		assertSame(p.getHolder(), shadowOf(cam).getPreviewDisplay());
		// A 300 by 200 surface gets a preview 320 wide, so the preview size is not simply the
		// surface size.
		assertEquals(320, cam.getParameters().getPreviewSize().width);
		p.surfaceDestroyed(p.getHolder());
		assertTrue(shadowOf(cam).isReleased());
		assertNull(p.camera);
		cam = surface(p, 300, 200);
		c.pause();
		assertTrue(shadowOf(cam).isReleased());
		assertNull(p.camera);
	}

	@Test
	public void cameraOpenedAfterSurfaceIsGoneIsNotKept() {
		CameraPreview p = start().get().findViewById(R.id.camera);
		p.surfaceDestroyed(p.getHolder());
		// If the start thread runs after surfaceDestroyed, the camera it opens must not be kept,
		// so p.camera stays null.
		new CameraStartThread(p, p.getHolder()).run();
		assertNull(p.camera);
	}

	@Test
	public void menuSwitchesToNextCamera() throws Exception {
		ArWnd a = start().get();
		CameraPreview p = a.findViewById(R.id.camera);
		Camera cam = surface(p, 320, 240);
		Menu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		// Item 3 moves the stored choice to camera 1 and releases the open camera at once; the
		// next surface then opens camera 1.
		a.onOptionsItemSelected(m.findItem(3));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, PrefWnd.getActiveCamera(a));
		assertTrue(shadowOf(cam).isReleased());
		assertNull(p.camera);
		p.surfaceDestroyed(p.getHolder());
		cam = surface(p, 320, 240);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(cam).isPreviewing());
	}

	@Test
	public void cameraIdsAreClampedAndCycled() {
		// Ids are clamped to the registered cameras: -1 opens 0, and 5 or 2 open 1, the last one.
		// nextCameraId wraps from 1 to 0, and with a single camera it stays at 0.
		CameraHelper.openCamera(-1);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		CameraHelper.openCamera(5);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		CameraHelper.openCamera(2);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(CameraHelper.hasMultipleCameras());
		assertEquals(1, CameraHelper.nextCameraId(0));
		assertEquals(0, CameraHelper.nextCameraId(1));
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		assertFalse(CameraHelper.hasMultipleCameras());
		assertEquals(0, CameraHelper.nextCameraId(0));
	}
}
