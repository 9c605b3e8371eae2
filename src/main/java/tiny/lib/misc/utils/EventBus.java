package tiny.lib.misc.utils;

/**
 * Named application events, on the one event bus (see Bus for the threads events arrive on).
 */
public final class EventBus {

    private EventBus() {}

    public static void register(EventListener listener, String... names) {
        Bus.register(listener, false, null, names);
    }

    public static void unregister(EventListener listener) {
        Bus.unregister(listener);
    }

    public static void subscribe(EventCallback callback, String... names) {
        Bus.register(callback, false, null, names);
    }

    public static void unsubscribe(EventCallback callback, String... names) {
        Bus.unregister(callback, names);
    }

    public static void publish(String name, Object... args) {
        Bus.send(name, args);
    }
}
