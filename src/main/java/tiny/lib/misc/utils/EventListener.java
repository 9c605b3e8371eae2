package tiny.lib.misc.utils;

/**
 * Receives named events from the event bus (Events, EventBus).
 */
public interface EventListener {
    void onEvent(String name, Object... args);
}
