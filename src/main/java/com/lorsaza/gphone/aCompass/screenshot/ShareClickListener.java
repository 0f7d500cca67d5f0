package com.lorsaza.gphone.aCompass.screenshot;

import android.view.View;

/**
 * The Share button of the share window.
 */
final class ShareClickListener implements View.OnClickListener {
	final ShareScreenshotWnd owner;

	ShareClickListener(ShareScreenshotWnd owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		// Unlike Close and Delete, this does not finish the window itself.
		owner.shareScreenshot();
	}
}
