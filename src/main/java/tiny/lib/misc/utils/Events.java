package tiny.lib.misc.utils;

import android.os.Handler;

/**
 * Named application events, on the one event bus (see Bus for the threads events arrive on).
 */
public final class Events {

    private Events() {}

    public static void send(String name, Object... args) {
        Bus.send(name, args);
    }

    public static void fire(String name, Object... args) {
        Bus.send(name, args);
    }

    public static void register(EventListener listener, String... names) {
        Bus.register(listener, false, null, names);
    }

    /** The listener gets its events through handler. */
    public static void registerOnHandler(EventListener listener, Handler handler, String... names) {
        Bus.register(listener, false, handler, names);
    }
}
