package com.lorsaza.gphone.aCompass;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Handle messages for the main window and start Ar view on message 100. 
 */
final class MainBaseWndHandler extends Handler {
	final MainBaseWnd owner;
	
    MainBaseWndHandler(MainBaseWnd owner) {
		this.owner = owner;
	}

	@Override
    public final void handleMessage(Message msg) {
		// Message 100 opens the AR view and closes this window. Every other message goes to the
		// owner.
		if (msg.what == 100) {
        	// The extra lets LicenseWnd accept the AR window without reading the stored license.
        	owner.startActivity(new Intent(owner, ArWnd.class).
        			putExtra(ArWnd.EXTRA_START_FROM_MAIN, true));
        	// Finished so that Back does not return to this window.
        	owner.finish();
        } else {
        	owner.handleMessage(msg);
    	}
    }
}
