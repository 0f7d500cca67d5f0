package com.lorsaza.gphone.aCompass;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Any dialog button restarts the activity: it finishes this instance, then launches a new one with
 * the intent ArWnd builds for this package.
 */
final class RestartClickListener implements DialogInterface.OnClickListener {
    final ArWnd activity;

    RestartClickListener(final ArWnd activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();

        Intent intent = ArWnd.createLaunchIntent(activity, activity.getPackageName());
        activity.startActivity(intent);
    }
}
