/*
 * Previews a saved screenshot, named by a path or content URI in the extra "fn", with buttons to
 * share, delete or close it. The value comes from the intent extras, or from saved state when
 * there are none, and onSaveInstanceState stores it back under the same key. A "content" prefix
 * decides how the preview loads, which description appears, whether deletion goes through
 * ContentResolver or File, and the stream URI used for sharing.
 */
package com.lorsaza.gphone.aCompass.screenshot;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsaza.gphone.aCompassPro.R;

import java.io.File;

/**
 * Share screenshot window
 */
public class ShareScreenshotWnd extends Activity {

	private String filePath;
	private boolean isContentUri;
	private static final String TAG = ShareScreenshotWnd.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getIntent().getExtras();
		// On a fresh start with no extras, savedInstanceState is null too, so the activity
		// finishes.
		if (args == null) {
			args = savedInstanceState;
		}
		if (args == null) {
			finish();
			return;
		}
		filePath = args.getString("fn");
		if (filePath == null) {
			finish();
			return;
		}
		setContentView(R.layout.screenshot_wnd);
		ImageView preview = (ImageView) findViewById(R.id.preview);
		if (filePath.startsWith("content")) {
			preview.setImageURI(Uri.parse(filePath));
			isContentUri = true;
		} else {
			Bitmap bmp = BitmapFactory.decodeFile(filePath);
			preview.setImageBitmap(bmp);
			isContentUri = false;
		}
		TextView desc = (TextView) findViewById(R.id.desc);
		if (isContentUri == false) {
			desc.setText(getString(R.string.save_screenshot_3dcompass, filePath));
		} else {
			desc.setText(R.string.save_screenshot_gallery);
		}
		findViewById(R.id.share).setOnClickListener(new ShareClickListener(this));
		findViewById(R.id.delete).setOnClickListener(new DeleteClickListener(this));
		findViewById(R.id.close).setOnClickListener(new CloseClickListener(this));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fn", filePath);
	}

	final boolean deleteScreenshot() {
		if (isContentUri) {
			ContentResolver resolver = this.getContentResolver();
			// delete returns the number of rows removed, and 0 is reported as a failure.
			if (resolver.delete(Uri.parse(filePath), null, null) == 0) {
				Toast.makeText(this, getString(R.string.del_screenshot_error, filePath),
						Toast.LENGTH_LONG).show();
				return false;
			}
		} else {
			File imgFile = new File(filePath);
			// A file that is already missing counts as deleted and returns true without a toast.
			if (imgFile.exists()) {
				if (imgFile.delete() == false) {
					Toast.makeText(this, getString(R.string.del_screenshot_error, filePath),
							Toast.LENGTH_LONG).show();
					return false;
				}
			}
		}
		return true;
	}

	final void shareScreenshot() {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		// The MIME type is always image/jpeg, whichever way the image is referenced.
		intent.setType("image/jpeg");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_screenshot_subject));
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_screenshot_content));
		if (isContentUri) {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(filePath));
		} else {
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filePath));
		}
		startActivity(intent);
	}
}
