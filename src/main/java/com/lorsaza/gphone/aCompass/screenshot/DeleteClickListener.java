package com.lorsaza.gphone.aCompass.screenshot;

import android.view.View;

/**
 * The Delete button of the share window: deletes the screenshot, then closes the window. A failed
 * delete leaves the window open with its error shown.
 */
final class DeleteClickListener implements View.OnClickListener {
	final ShareScreenshotWnd owner;

	DeleteClickListener(ShareScreenshotWnd owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// On a false result the window stays open, so the delete error stays visible.
		if (owner.deleteScreenshot()) {
			owner.finish();
		}
	}
}
