/*
 * Tracks every provider the LocationManager lists and keeps one selected as the source of fixes,
 * reporting to a LocationCallback. start fills seven parallel lists indexed by provider position,
 * registers one ProviderLocationListener per provider and selects a provider; stop unregisters
 * them and empties the lists. Listener events return through handleLocation, enableProvider,
 * disableProvider and refreshProviderStatus. Each updates its list entry and calls notifyState to
 * reselect and report. Each provider starts in quick mode, receiving every fix, and moves to the
 * slower minTime/minDistance request on a fix that is accurate or arrives a minute after updates
 * began.
 */
package com.lorsaza.gphone.aCompass;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationTracker {
    private static final String TAG = LocationTracker.class.getSimpleName();

    /**
     * This list and the six below are parallel: index i in each refers to the same provider, and
     * indexOfProvider maps a name to that index.
     */
    private ArrayList<String> providerNames;

    private ArrayList<LocationProvider> providers;

    private ArrayList<Boolean> usableFlags;

    private ArrayList<Boolean> enabledFlags;

    private ArrayList<Location> lastLocations;

    private ArrayList<ProviderLocationListener> listeners;

    /**
     * Package-visible so ProviderLocationListener can see whether a provider is still in quick
     * mode (false) or already on the slow request (true).
     */
    ArrayList<Boolean> slowUpdateFlags;

    private Context context;

    private LocationManager locationManager;

    private LocationCallback callback;

    /**
     * Interval in ms for slow-mode requests, set by start.
     */
    private long minTime;

    /**
     * Distance for slow-mode requests, fixed at 5 by start and passed to the LocationManager,
     * which reads it in meters.
     */
    private long minDistance;

    /**
     * Index of the chosen provider in the parallel lists, or -1 when none is selected.
     */
    private int selectedIndex = -1;

    /**
     * Set when removeUpdates unregisters the listeners. requestUpdates then rechecks each
     * provider's enabled state before registering again.
     */
    private boolean paused;

    /**
     * True while the listeners are registered. ProviderLocationListener drops every event while it
     * is false.
     */
    boolean active;

    /**
     * Time at which requestUpdates last put all providers in quick mode. A provider's quick mode
     * ends on its first fix more than QUICK_UPDATE_MS after this.
     */
    long lastStartTime;

    static final long QUICK_UPDATE_MS = 60 * 1000;

    /**
     * Fixes younger than this (5 minutes) have their timestamp replaced with the current time in
     * handleLocation.
     */
    private static final long FORCE_FAST_UPDATE_MS = 5 * 60 * 1000; 

    /**
     * When the most accurate fix is older than this (2 minutes), updateBestProvider chooses by
     * newest fix instead.
     */
    private static final long STALE_LIMIT_MS = 120 * 1000; 

    /**
     * A fix with an accuracy radius below this ends quick mode for its provider.
     */
    static final float ACCURACY_LIMIT_METERS = 30;

    public LocationTracker(Context c) {
        context = c;
        providerNames = new ArrayList<String>(4);
        providers = new ArrayList<LocationProvider>(4);
        usableFlags = new ArrayList<Boolean>(4);
        enabledFlags = new ArrayList<Boolean>(4);
        lastLocations = new ArrayList<Location>(4);
        listeners = new ArrayList<ProviderLocationListener>(4);
        slowUpdateFlags = new ArrayList<Boolean>(4);
    }

    public final void setCallback(LocationCallback cb) {
        callback = cb;
    }

    /**
     * Re-selects the provider and returns whether the selected index or its usable flag changed.
     * Candidates are providers that are enabled, usable and have a last fix. The first pass keeps
     * the smallest accuracy radius, with ties going to the earlier index. If that fix is older
     * than STALE_LIMIT_MS, a second pass keeps the newest fix instead. Example: GPS at 10 m stored
     * 5 minutes ago and network at 50 m stored now select network.
     */
    private boolean updateBestProvider() {
        final int oldPos = selectedIndex;
        // Taken before reselection so that a change in the selected slot's usability can be
        // reported.
        final boolean oldUsable = isSelectedUsable();
        int newPos = -1;
        LocationProvider bestProv = null;
        Location bestLoc = null;
        int providerIdx = 0;
        for (LocationProvider prov : providers) {
            Location loc;
            if (enabledFlags.get(providerIdx) && usableFlags.get(providerIdx)) {
                loc = lastLocations.get(providerIdx);
                if (null != loc) {
                    if (null == bestProv) {
                        newPos = providerIdx;
                    } else {
                        if (bestLoc.getAccuracy() > loc.getAccuracy()) {
                            newPos = providerIdx;
                        } else {
                            loc = bestLoc;
                            prov = bestProv;
                        }
                    }
                } else {
                    loc = bestLoc;
                    prov = bestProv;
                }
            } else {
                loc = bestLoc;
                prov = bestProv;
            }
            ++providerIdx;
            // loc and prov hold either the new best or the previous one, because non-better
            // candidates were replaced above, so these assignments carry the best forward.
            bestLoc = loc;
            bestProv = prov;
        }
        final long now = System.currentTimeMillis();
        if ((null != bestLoc) && (bestLoc.getTime() < (now - STALE_LIMIT_MS))) {
            // the most accurate fix is stale, prefer the newest one
            final int mostAccuratePos = newPos;
            bestLoc = null;
            bestProv = null;
            newPos = -1;
            providerIdx = 0;
            for (LocationProvider prov : providers) {
                Location loc;
                if (enabledFlags.get(providerIdx) && usableFlags.get(providerIdx)) {
                    loc = lastLocations.get(providerIdx);
                    if (null != loc) {
                        if (null == bestProv) {
                            newPos = providerIdx;
                        } else {
                            if (bestLoc.getTime() < loc.getTime()) {
                                newPos = providerIdx;
                            } else {
                                loc = bestLoc;
                                prov = bestProv;
                            }
                        }
                    } else {
                        loc = bestLoc;
                        prov = bestProv;
                    }
                } else {
                    loc = bestLoc;
                    prov = bestProv;
                }
                bestLoc = loc;
                bestProv = prov;
                ++providerIdx;
            }
            if (newPos < 0) {
                newPos = mostAccuratePos;
            }
        }
        selectedIndex = newPos;
        // A change in either the index or the usability makes notifyState report the provider
        // state.
        if (oldPos != selectedIndex) {
            return true;
        }
        if (oldUsable != isSelectedUsable()) {
            return true;
        }
        return false;
    }

    private boolean hasSelectedProvider() {
        if (selectedIndex >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Null when no provider is selected.
     */
    public final LocationProvider getSelectedProvider() {
        if (!hasSelectedProvider()) {
            return null;
        }
        return providers.get(selectedIndex);
    }

    private String getSelectedProviderName() {
        if (!hasSelectedProvider()) {
            return null;
        }
        return providerNames.get(selectedIndex);
    }

    private boolean isSelectedUsable() {
        if (!hasSelectedProvider()) {
            return false;
        }
        return usableFlags.get(selectedIndex);
    }

    public final Location getLastLocation() {
        if (!hasSelectedProvider()) {
            return null;
        }
        return getLocationAt(selectedIndex);
    }

    /**
     * A negative index gives null instead of throwing.
     */
    private Location getLocationAt(int providerIdx) {
        if (providerIdx >= 0) {
            return lastLocations.get(providerIdx);
        }
        return null;
    }

    /**
     * The lists must be empty (a new object, or after stop), because each call appends one entry
     * per provider and indexOfProvider returns the first match. Reads every provider's enabled
     * state and last known fix, registers quick updates, selects a provider, then reports either
     * no provider or the selection. A cached fix of the selected provider is replayed through
     * handleLocation, which may restamp it.
     */
    public final void start(long minTime) {
        minDistance = 5;
        this.minTime = minTime;
        String provName;
        Location loc;
        boolean enabled;
        locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        List<String> allProviders = locationManager.getAllProviders();
        Iterator<String> allProvIter = allProviders.iterator();
        while (allProvIter.hasNext()) {
            provName = allProvIter.next();
            enabled = locationManager.isProviderEnabled(provName);
            loc = locationManager.getLastKnownLocation(provName);
            providerNames.add(provName);
            providers.add(locationManager.getProvider(provName));
            enabledFlags.add(enabled);
            usableFlags.add(true);
            lastLocations.add(loc);
            listeners.add(new ProviderLocationListener(this));
            slowUpdateFlags.add(false);
        }
        // Cleared before requestUpdates so that it does not reread enabled states that were just
        // read.
        paused = false;
        requestUpdates();
        // The change result is ignored here because the state is reported unconditionally below.
        updateBestProvider();
        if (!hasSelectedProvider()) {
            if (null != callback) {
                callback.onNoProvider();
            }
        } else {
            String selectedProvName = getSelectedProviderName();
            if (null != callback) {
                callback.onProviderState(selectedProvName, isSelectedUsable());
            }
            loc = getLocationAt(selectedIndex);
            if (null != loc) {
                handleLocation(loc);
            }
        }
    }

    /**
     * Unregisters first, because removeUpdates walks the listeners list that is cleared next.
     */
    public final void stop() {
        removeUpdates();
        providerNames.clear();
        providers.clear();
        usableFlags.clear();
        enabledFlags.clear();
        lastLocations.clear();
        listeners.clear();
        slowUpdateFlags.clear();
        selectedIndex = -1;
    }

    /**
     * Acts only while active, so a repeated call does nothing; null entries are skipped.
     */
    private void removeUpdates() {
        if (active) {
            active = false;
            ProviderLocationListener listener;
            Iterator<ProviderLocationListener> listenerIter = listeners.iterator();
            while (listenerIter.hasNext()) {
                if (null == (listener = listenerIter.next())) {
                    continue;
                }
                locationManager.removeUpdates(listener);
            }
            paused = true;
        }
    }

    /**
     * Does nothing while already active. After a pause, each provider's enabled flag is compared
     * with the LocationManager's current state, and changes go through enableProvider or
     * disableProvider, which also reselect and notify. Every provider is then put in quick mode
     * and the start time is recorded, which restarts the one-minute quick window.
     */
    private void requestUpdates() {
        if (active) {
            return;
        }
        if (paused) {
            for (String provName : providerNames) {
                int provIdx = indexOfProvider(provName);
                if (provIdx < 0) {
                    continue;
                }
                boolean enabled = locationManager.isProviderEnabled(provName);
                if (enabledFlags.get(provIdx)) {
                    if (!enabled) {
                        disableProvider(provName);
                    }
                } else {
                    if (enabled) {
                        enableProvider(provName);
                    }
                }
            }
            paused = false;
        }
        active = true;
        for (String provName : providerNames) {
            requestProviderUpdates(provName, true);
        }
        lastStartTime = System.currentTimeMillis();
    }

    /**
     * Quick mode asks for every fix (0 ms, 0 m). Slow mode first removes this provider's listener,
     * since each provider has its own, then registers again with minTime and minDistance. Unknown
     * names are ignored.
     */
    void requestProviderUpdates(String providerName, boolean quick) {
        int provIdx = indexOfProvider(providerName);
        if (provIdx >= 0) {
            ProviderLocationListener listener = listeners.get(provIdx);
            if (quick) {
                slowUpdateFlags.set(provIdx, false);
                locationManager.requestLocationUpdates(providerName, 0, 0, listener);
            } else {
                slowUpdateFlags.set(provIdx, true);
                locationManager.removeUpdates(listener);
                locationManager.requestLocationUpdates(providerName, minTime, minDistance, listener);
            }
        }
    }

    /**
     * Null fixes are dropped. A fix 3 minutes old is restamped to now, while one 6 minutes old
     * keeps its time and counts as stale in updateBestProvider. A fix without a provider name is
     * then dropped after the restamp.
     */
    void handleLocation(Location loc) {
        if (null == loc) {
            return;
        }
        final long now = System.currentTimeMillis();
        if (loc.getTime() > (now - FORCE_FAST_UPDATE_MS)) {
            // Changes the Location object passed in, so the stored fix and the forwarded fix share
            // the new time.
            loc.setTime(now);
        }
        String provName = loc.getProvider();
        if (null == provName) {
            return;
        }
        // Stored and reselected before deciding whether to forward, so this fix can itself change
        // the selection.
        setLastLocation(provName, loc);
        notifyState();
        String selectedProvName = getSelectedProviderName();
        boolean available = false;
        if (null != selectedProvName) {
            // A selected passive provider forwards fixes from any provider as accurate. Otherwise
            // only fixes from the selected provider count as accurate.
            if (selectedProvName.equalsIgnoreCase(LocationManager.PASSIVE_PROVIDER)) {
                available = true;
            } else {
                available = provName.equals(selectedProvName);
            }
        }
        // Fixes from other providers are dropped while the selection is usable. With no selection,
        // every fix is forwarded with accurate set to false.
        if (!isSelectedUsable() || available) {
            if (null != callback) {
                callback.onLocation(loc, available);
            }
        }
    }

    /**
     * Linear search by exact, case-sensitive name; returns the first matching index or -1.
     */
    int indexOfProvider(String providerName) {
        String name;
        int idx = 0;
        Iterator<String> nameIter = providerNames.iterator();
        while (nameIter.hasNext()) {
            name = nameIter.next();
            if (name.equals(providerName)) {
                return idx;
            }
            ++idx;
        }
        return -1;
    }

    private void setProviderEnabled(String providerName, boolean enabled) {
        int provIdx = indexOfProvider(providerName);
        if (provIdx >= 0) {
            enabledFlags.set(provIdx, enabled);
        }
    }

    /**
     * Sets the usable flag to true; unknown names are ignored.
     */
    private void markProviderUsable(String providerName) {
        int provIdx = indexOfProvider(providerName);
        if (provIdx >= 0) {
            usableFlags.set(provIdx, true);
        }
    }

    private void setLastLocation(String providerName, Location loc) {
        int provIdx = indexOfProvider(providerName);
        if (provIdx >= 0) {
            lastLocations.set(provIdx, loc);
        }
    }

    /**
     * Null names are ignored. Otherwise the enabled flag changes and the provider is reselected
     * and reported.
     */
    final void disableProvider(String providerName) {
        if (null == providerName) {
            return;
        }
        setProviderEnabled(providerName, false);
        notifyState();
    }

    final void enableProvider(String providerName) {
        if (null == providerName) {
            return;
        }
        setProviderEnabled(providerName, true);
        notifyState();
    }

    final void refreshProviderStatus(String providerName) {
        if (null == providerName) {
            return;
        }
        markProviderUsable(providerName);
        notifyState();
    }

    /**
     * onNoProvider fires on every call while nothing is selected. onProviderState fires only when
     * the selection or its usability changed.
     */
    private void notifyState() {
        boolean changed = updateBestProvider();
        if (!hasSelectedProvider()) {
            if (null != callback) {
                callback.onNoProvider();
            }
        } else {
            if (changed) {
                if (null != callback) {
                    callback.onProviderState(getSelectedProviderName(), isSelectedUsable());
                }
            }
        }
    }
}
