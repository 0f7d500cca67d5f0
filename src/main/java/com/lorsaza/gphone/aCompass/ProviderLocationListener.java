/*
 * One instance per provider relays LocationManager events to its LocationTracker and ignores all
 * of them while the tracker is not active. A fix ends quick mode for its provider by re-requesting
 * slow updates when it is more accurate than 30 m or arrives more than a minute after the tracker
 * last started updates. Every fix then goes to handleLocation.
 */
package com.lorsaza.gphone.aCompass;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class ProviderLocationListener implements LocationListener {
    final LocationTracker tracker;

    ProviderLocationListener(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onLocationChanged(Location loc) {
        if (!tracker.active) {
            return;
        }
        if (null != loc) {
            String provName = loc.getProvider();
            if (null != provName) {
                int provIdx = tracker.indexOfProvider(provName);
                // Checking the slow flag makes the switch happen once per quick period rather than
                // on every fix.
                if ((provIdx >= 0) && (false == tracker.slowUpdateFlags.get(provIdx))) {
                    if ((loc.getAccuracy() < LocationTracker.ACCURACY_LIMIT_METERS)
                            || ((System.currentTimeMillis() - tracker.lastStartTime) > LocationTracker.QUICK_UPDATE_MS)) {
                        tracker.requestProviderUpdates(provName, false);
                    }
                }
            }
        }
        // Reached for null fixes too, which handleLocation drops.
        tracker.handleLocation(loc);
    }

    @Override
    public final void onProviderDisabled(String provName) {
        if (!tracker.active) {
            return;
        }
        tracker.disableProvider(provName);
    }

    @Override
    public final void onProviderEnabled(String provName) {
        if (!tracker.active) {
            return;
        }
        tracker.enableProvider(provName);
    }

    @Override
    public final void onStatusChanged(String provName, int status, Bundle extras) {
        if (!tracker.active) {
            return;
        }
        tracker.refreshProviderStatus(provName);
    }
}
