package com.lorsaza.gphone.aCompass;

import android.location.Location;

/**
 * Receives LocationTracker's reports: that no provider is selected, the selected provider's name
 * and usability, and each forwarded fix.
 */
public interface LocationCallback {

    void onNoProvider();

    void onProviderState(String providerName, boolean available);

    void onLocation(Location loc, boolean accurate);
}
