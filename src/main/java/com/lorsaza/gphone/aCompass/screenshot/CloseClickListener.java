package com.lorsaza.gphone.aCompass.screenshot;

import android.view.View;

/**
 * The Close button of the share window.
 */
final class CloseClickListener implements View.OnClickListener {
	final ShareScreenshotWnd owner;

	CloseClickListener(ShareScreenshotWnd owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// Only finishes the window; nothing is deleted here.
		owner.finish();
	}
}
