package tiny.lib.misc.utils;

/**
 * In-process broadcasts to ChangeCallbacks, on the one event bus. Callbacks are held weakly:
 * nothing unregisters them.
 */
public final class BroadcastUtils {

    private BroadcastUtils() {}

    public static void register(ChangeCallback callback, String action) {
        Bus.register(callback, true, null, action);
    }

    public static void send(String action, Object... args) {
        Bus.send(action, args);
    }
}
