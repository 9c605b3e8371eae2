package tiny.lib.misc.app;

/**
 * Whether the application shows anything.
 */
public final class AppState {

    private AppState() {}

    /** True while at least one of the application's activities is started. */
    public static boolean isVisible() {
        return ActivityTracker.startedCount > 0;
    }
}
