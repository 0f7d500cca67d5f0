/*
 * Message 100 makes the activity refresh its views and then report that the refresh happened;
 * every other message code is ignored.
 */
package com.lorsaza.gphone.aCompass;

import android.os.Handler;
import android.os.Message;

final class ArWndHandler extends Handler {
	final ArWnd activity;

	ArWndHandler(final ArWnd activity) {
		this.activity = activity;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 100:
			activity.refreshViews();
			activity.onViewsRefreshed();
			break;
		default:
			break;
		}
	}
}
