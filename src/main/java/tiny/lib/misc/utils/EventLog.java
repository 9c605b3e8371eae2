package tiny.lib.misc.utils;

import unnamed.Log2;

/**
 * Logs a named event and sends it on the one event bus.
 */
public final class EventLog {

    private EventLog() {}

    public static void log(String name) {
        Log2.debug("event %s", name);
        Bus.send(name);
    }
}
