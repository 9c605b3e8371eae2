/*
 * Delivers one dispatched LocationInfo to one listener; each listener in LocationTracker's
 * ListenerList must be a LocationCallback.
 */
package unnamed;

import tiny.lib.misc.utils.ListenerCaller;

final class TrackerListenerAdapter implements ListenerCaller {
    final LocationTracker tracker;

    TrackerListenerAdapter(LocationTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void call(Object param, Object listener) {
        ((LocationCallback)listener).onLocation((LocationInfo) param);
    }
}
