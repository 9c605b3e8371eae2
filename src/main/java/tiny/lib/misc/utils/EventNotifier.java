package tiny.lib.misc.utils;

/**
 * Sends named events on the one event bus.
 */
public final class EventNotifier {

    private EventNotifier() {}

    public static void fire(String name, Object... args) {
        Bus.send(name, args);
    }
}
