package com.lorsaza.gphone.aCompass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does: MainApp from the manifest, then the launcher activity MainWnd,
 * and each window the app opens after it. Prints the texts on screen and any dialog, and writes a
 * PNG of the last window to target/start.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.lorsaza.gphone.aCompassPro", MainWnd.class.getName());
		View shown = null;
		// Follows the chain of started windows, at most five, so a window that keeps opening
		// another cannot loop forever. It stops when a window starts nothing.
		for (int i = 0; intent != null && i < 5; i++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("== " + activity.getClass().getSimpleName());
			shown = activity.getWindow().getDecorView();
			print(shown);
			// The latest dialog can outlive its window in the shadow, so only a showing one is
			// printed. It then becomes the view drawn to the PNG.
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				shown = dialog.getWindow().getDecorView();
				print(shown);
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}
		// The launcher intent is never null, so at least one window is built and shown is set.
		Bitmap bmp = Bitmap.createBitmap(shown.getWidth(), shown.getHeight(), Bitmap.Config.ARGB_8888);
		shown.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== wrote target/start.png");
	}

	/**
	 * Prints visible texts depth first; a hidden view skips its whole subtree.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
