package tiny.lib.misc.utils;

/**
 * Receives named events from the event bus (EventBus.subscribe).
 */
public interface EventCallback {
    void onEvent(String name, Object... args);
}
