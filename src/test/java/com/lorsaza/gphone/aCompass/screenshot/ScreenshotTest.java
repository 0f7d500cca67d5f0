/*
 * Covers screenshots from ArWnd. A camera preview frame is joined with the GL overlay capture,
 * saved as a JPEG with EXIF position, make, model and time, and handed to ShareScreenshotWnd. That
 * window's share, delete and close buttons are checked, as are failed deletes and southern and
 * western coordinates. gray and jpeg give a 320x240 grey JPEG, and open builds the share window
 * with the path in the fn extra.
 */
package com.lorsaza.gphone.aCompass.screenshot;

import static android.media.ExifInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsaza.gphone.aCompass.ArWnd;
import com.lorsaza.gphone.aCompass.CameraPreview;
import com.lorsaza.gphone.aCompass.CameraTest;
import com.lorsaza.gphone.aCompass.ScreenshotRenderer;
import com.lorsaza.gphone.aCompass.render.OverlayView;
import com.lorsaza.gphone.aCompassPro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

import javax.microedition.khronos.opengles.GL10;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotTest {
	/**
	 * Always the same cache file, so each call overwrites the previous image.
	 */
	static String jpeg() throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.jpg");
		Files.write(f.toPath(), gray());
		return f.getPath();
	}

	static byte[] gray() {
		Bitmap f = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		f.eraseColor(Color.GRAY);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		f.compress(Bitmap.CompressFormat.JPEG, 90, o);
		return o.toByteArray();
	}

	static ShareScreenshotWnd open(Intent i) {
		return Robolectric.buildActivity(ShareScreenshotWnd.class, i).setup().get();
	}

	static ShareScreenshotWnd open(String fn) {
		return open(new Intent().putExtra("fn", fn));
	}

	@Test
	public void screenshotJoinsFramesTagsItAndOpensShareWindow() throws Exception {
		// Exactly one camera is registered, and its parameters are set to a JPEG preview format
		// before ArWnd starts it.
		ShadowCamera.clearCameraInfo();
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		Camera.open(0).getParameters().setPreviewFormat(ImageFormat.JPEG);
		ArWnd a = CameraTest.start().get();
		Location l = new Location(LocationManager.GPS_PROVIDER);
		// 37.5125 is 37 degrees, 30.75 minutes, so 45 seconds, matching the EXIF string. 122.25 is
		// 122 degrees 15 minutes 0 seconds.
		l.setLatitude(37.5125);
		l.setLongitude(122.25);
		l.setAltitude(12.5);
		l.setTime(System.currentTimeMillis());
		shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		Camera cam = CameraTest.surface((CameraPreview) a.findViewById(R.id.camera), 300, 200);
		// Menu item 1 starts the screenshot, which then needs both an overlay frame and a camera
		// frame.
		assertTrue(shadowOf(a).clickMenuItem(1));
		ScreenshotRenderer r = ((OverlayView) ((ViewGroup) a.findViewById(R.id.overlay_frame))
				.getChildAt(0)).getRenderer();
		// glReadPixels fills only the first 8 ints of the buffer; every other call does nothing.
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(o, m, args) -> {
					if (m.getName().equals("glReadPixels")) {
						for (int i = 0; i < 8; i++) {
							((IntBuffer) args[6]).put(i, 0xff0000ff);
						}
					}
					return null;
				});
		r.onSurfaceCreated(gl, null);
		// On a 4x4 surface, 8 of the 16 captured pixels are filled. The saved image must be red at
		// the bottom and keep the camera's grey at the top; Color.GRAY has 136 in each channel.
		r.onSurfaceChanged(gl, 4, 4);
		r.onDrawFrame(gl);
		TimeZone tz = TimeZone.getDefault();
		// The zone is changed before the frame is saved, so the EXIF time is written in that zone.
		// It is parsed in the same zone and only then restored, because the EXIF datetime carries
		// no zone.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
		shadowOf(cam).invokePreviewCallback(gray());
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ShareScreenshotWnd.class.getName(), i.getComponent().getClassName());
		String fn = i.getStringExtra("fn");
		Bitmap b = BitmapFactory.decodeFile(fn);
		assertEquals("320x240", b.getWidth() + "x" + b.getHeight());
		int top = b.getPixel(160, 40), bottom = b.getPixel(160, 200);
		assertTrue(Math.abs(Color.red(top) - 136) < 10 && Math.abs(Color.blue(top) - 136) < 10);
		assertTrue(Color.red(bottom) > 240 && Color.blue(bottom) < 20);
		ExifInterface ex = new ExifInterface(fn);
		assertEquals("N", ex.getAttribute(TAG_GPS_LATITUDE_REF));
		assertEquals("37/1,30/1,45000/1000", ex.getAttribute(TAG_GPS_LATITUDE));
		assertEquals("E", ex.getAttribute(TAG_GPS_LONGITUDE_REF));
		assertEquals("122/1,15/1,0/1000", ex.getAttribute(TAG_GPS_LONGITUDE));
		assertEquals(12.5, ex.getAltitude(0), 0.001);
		assertEquals(Build.MANUFACTURER, ex.getAttribute(TAG_MAKE));
		assertEquals(Build.MODEL, ex.getAttribute(TAG_MODEL));
		long t = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss").parse(ex.getAttribute(TAG_DATETIME)).getTime();
		TimeZone.setDefault(tz);
		assertTrue(Math.abs(t - System.currentTimeMillis()) < 60000);
	}

	@Test
	public void shareWindowSharesDeletesAndCloses() throws Exception {
		String fn = jpeg();
		ShareScreenshotWnd w = open(fn);
		// The preview must show the image, and the description must name the path.
		assertNotNull(((ImageView) w.findViewById(R.id.preview)).getDrawable());
		assertTrue(((TextView) w.findViewById(R.id.desc)).getText().toString().contains(fn));
		w.findViewById(R.id.share).performClick();
		Intent s = shadowOf(w).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, s.getAction());
		assertEquals(Uri.parse("file://" + fn), s.getParcelableExtra(Intent.EXTRA_STREAM));
		w.findViewById(R.id.delete).performClick();
		// Deleting removes the file and closes the window. Deleting again after the file is gone
		// still closes it. Close closes it, and a window opened without fn finishes at once.
		assertFalse(new File(fn).exists());
		assertTrue(w.isFinishing());
		w = open(fn);
		w.findViewById(R.id.delete).performClick();
		assertTrue(w.isFinishing());
		w = open(fn);
		w.findViewById(R.id.close).performClick();
		assertTrue(w.isFinishing());
		assertTrue(open(new Intent()).isFinishing());
		assertTrue(open(new Intent().putExtra("x", 1)).isFinishing());
	}

	/**
	 * Registered in the next test under authority x. Its delete returns 0 rows, so deleting a
	 * content URI through it removes nothing.
	 */
	public static class Zero extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void failedDeletesShowErrorAndKeepWindowOpen() {
		// A directory holding a child cannot be removed by File.delete, so deleting d fails.
		File d = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d");
		new File(d, "x").mkdirs();
		Robolectric.buildContentProvider(Zero.class).create("x");
		for (String fn : new String[] {d.getPath(), "content://x/1"}) {
			ShareScreenshotWnd w = open(fn);
			w.findViewById(R.id.delete).performClick();
			// A failed delete must show del_screenshot_error with the name and keep the window
			// open.
			assertEquals(w.getString(R.string.del_screenshot_error, fn), ShadowToast.getTextOfLatestToast());
			assertFalse(w.isFinishing());
		}
		// The non-empty directory must still be there.
		assertTrue(d.exists());
	}

	@Test
	public void southAndWestGetTheirRefs() throws Exception {
		String fn = jpeg();
		// Negative values must give the S and W refs with the same degree, minute and second
		// strings as north and east.
		Location l = new Location("");
		l.setLatitude(-37.5125);
		l.setLongitude(-122.25);
		ExifWriter.writeGeoTags(fn, l);
		ExifInterface ex = new ExifInterface(fn);
		assertEquals("S", ex.getAttribute(TAG_GPS_LATITUDE_REF));
		assertEquals("37/1,30/1,45000/1000", ex.getAttribute(TAG_GPS_LATITUDE));
		assertEquals("W", ex.getAttribute(TAG_GPS_LONGITUDE_REF));
		assertEquals("122/1,15/1,0/1000", ex.getAttribute(TAG_GPS_LONGITUDE));
	}
}
