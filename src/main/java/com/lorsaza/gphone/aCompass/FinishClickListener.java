/*
 * Dialog click listener that finishes the owning main window, whichever button was pressed.
 */
package com.lorsaza.gphone.aCompass;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
	final MainBaseWnd owner;
	
	FinishClickListener(MainBaseWnd owner) {
		this.owner = owner;
	}

	@Override
    public final void onClick(DialogInterface dialog, int which) {
    	owner.finish();
    }
}
