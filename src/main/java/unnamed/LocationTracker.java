/*
 * Tracks the device position through LocationManager and hands fixes to registered
 * LocationCallback listeners. getInstance builds the one instance via App.createInstance, then
 * seeds lastLocation from the subclass's loadInitialLocation and pending as a copy of it.
 * lastLocation is the live object each fix updates and dispatch passes on as is; pending is the
 * copy last given to onFixChanged, refreshed by publishIfChanged only when LocationInfo.equals
 * reports a difference. Updates are requested while listeners exist and arrive on a private daemon
 * looper thread.
 */
package unnamed;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.DateUtils;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.ListenerList;

public abstract class LocationTracker implements LocationListener {

    private TrackerListenerAdapter notifier = new TrackerListenerAdapter(this);
    private ListenerList dispatcher = new ListenerList(App.getHandler(), notifier);
    private boolean coarseRegistered;
    private LocationInfo pending;
    private LocationInfo lastLocation;
    private LocationManager locationManager = (LocationManager) App.getSystemService(Context.LOCATION_SERVICE);
    private Handler handler;
    private static LocationTracker instance;

    private static boolean warnedNoProvider;

    public static synchronized LocationTracker getInstance() {
        if (instance == null) {
            instance = (LocationTracker) App.createInstance(LocationTracker.class);
            // loadInitialLocation runs after construction and must not return null, since the copy
            // constructor reads its fields.
            instance.lastLocation = instance.loadInitialLocation();
            instance.pending = new LocationInfo(instance.lastLocation);
        }
        return instance;
    }

    protected LocationTracker() {
        HandlerThread thread = new HandlerThread("location-updater");
        thread.setDaemon(true);
        thread.start();
        // This looper goes to requestLocationUpdates, so onLocationChanged runs on this thread
        // instead of the caller's.
        handler = new Handler(thread.getLooper());
    }

    public final String getBestProvider() {
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
        return locationManager.getBestProvider(criteria, true);
    }

    /**
     * Asks android location manager to feed us new COARSE updates.
     */
    private void requestCoarseUpdates(String provider) {
        synchronized (this) {
            // coarseRegistered, guarded by the lock, blocks a second registration; the
            // missing-provider warning logs once until a provider is found.
            if (!coarseRegistered) {
                if (provider == null) {
                    provider = getBestProvider();
                }
                if (provider == null) {
                    if (!warnedNoProvider) {
                        LogUtil.warn("Location provider for COARSE returned null");
                    }
                    warnedNoProvider = true;
                } else {
                    warnedNoProvider = false;
                    // listen to updates every 5 mins
                    long minTime = DateUtils.MINUTE_IN_MILLIS * 5;
                    // Minimum interval of five minutes (300000 ms) and minimum distance of 1000 m
                    // between updates.
                    locationManager.requestLocationUpdates(provider, minTime, 1000f, this, handler.getLooper());
                    coarseRegistered = true;
                    LogUtil.info("location_coarse registered");
                }
            }
        }
    }

    public final void updateRegistration() {
        if (dispatcher.isEmpty()) {
            unregisterCoarse();
        } else {
            requestCoarseUpdates(null);
        }
    }

    private void unregisterCoarse() {
        boolean unregistered = false;
        synchronized (this) {
            if (coarseRegistered) {
                locationManager.removeUpdates(this);
                coarseRegistered = false;
                unregistered = true;
                LogUtil.info("location_coarse unregister");
            }
        }

        // Publishing happens outside the lock and only after an actual unregistration.
        if (unregistered && !pending.equals(lastLocation)) {
            pending.copyFrom(lastLocation);
            onFixChanged(pending);
        }
    }

    public final void publishIfChanged() {
        // A fix within tolerance and ten minutes of pending, with equal names and validity, is not
        // republished.
        if (!pending.equals(lastLocation)) {
            pending.copyFrom(lastLocation);
            onFixChanged(pending);
        }
    }

    public final void requestFix(boolean force) {
        String provider = getBestProvider();
        Location location = provider != null ? locationManager.getLastKnownLocation(provider) : null;
        if (location != null) {
            lastLocation.setFromLocation(location);
        }

        // Age of the stored fix, which a last-known location has just overwritten; without one,
        // updates are always requested.
        long fixAge = System.currentTimeMillis() - lastLocation.time;
        long cutoff = DateUtils.MINUTE_IN_MILLIS * 10;  // 10 min

        // A three-minute-old fix with force false is dispatched at once; a twelve-minute-old one,
        // or force true, requests updates, which does nothing if already registered.
        if (fixAge <= cutoff && !force && location != null) {
            lastLocation.setFromLocation(location);
            dispatcher.dispatch(lastLocation);
        } else {
            requestCoarseUpdates(provider);
        }
    }

    /**
     * Stores the last fix (onFixChanged) when it changed since it was last stored.
     */
    public final void save() {
        publishIfChanged();
    }

    public final void commit() {
        publishIfChanged();
    }

    public final LocationInfo getLastLocation() {
        return lastLocation;
    }

    public final void addListener(LocationCallback callback) {
        dispatcher.add(callback);
        // Requested on each add; it does nothing once updates are registered.
        requestCoarseUpdates(null);
    }

    public final void removeListener(LocationCallback callback) {
        dispatcher.remove(callback);
        if (dispatcher.isEmpty()) {
            unregisterCoarse();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation.setFromLocation(location);
        LogUtil.info("locationChanged to %s", lastLocation);
        // Listeners get the live lastLocation, which later fixes overwrite.
        dispatcher.dispatch(lastLocation);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        LogUtil.debug("provEnabled %s", provider);
    }

    @Override
    public void onProviderDisabled(String provider) {
        LogUtil.debug("provDisabled %s", provider);
    }

    protected abstract void onFixChanged(LocationInfo location);
    protected abstract LocationInfo loadInitialLocation();
}
