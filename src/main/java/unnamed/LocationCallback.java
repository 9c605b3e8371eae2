/*
 * Receives each location that LocationTracker dispatches to its listeners.
 */
package unnamed;

public interface LocationCallback {
    void onLocation(LocationInfo location);
}
