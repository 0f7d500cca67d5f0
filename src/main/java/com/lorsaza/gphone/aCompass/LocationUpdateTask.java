package com.lorsaza.gphone.aCompass;

/**
 * Posted by MyLocation to refresh its text.
 */
final class LocationUpdateTask implements Runnable {
	final MyLocation view;

	LocationUpdateTask(MyLocation view) {
		this.view = view;
	}

	@Override
	public final void run() {
		// Runs on the thread of the handler it was posted to.
		view.updateAddress();
	}
}
