package com.lorsaza.gphone.aCompass;

import android.app.Activity;
import android.view.OrientationEventListener;
import android.view.View;

import com.lorsaza.gphone.aCompassPro.R;

/**
 * Counts consecutive orientation readings outside 200 to 340 degrees, capped at 5. An unknown
 * orientation, or one inside that range, resets the count to 0.
 */
final class OrientationListener extends OrientationEventListener {
    private int stableCount;
    private View errorBox;

    OrientationListener(Activity activity) {
        super(activity);
        // Looked up once at construction, so the activity's content view must already be set.
        errorBox = activity.findViewById(R.id.error_box);
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if ((orientation == ORIENTATION_UNKNOWN)
                || ((orientation <= 340)
                && (orientation >= 200))) {
            stableCount = 0;
            return;
        }
        if (stableCount < 5) {
            ++stableCount;
        }
    }
}
