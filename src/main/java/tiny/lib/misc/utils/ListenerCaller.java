package tiny.lib.misc.utils;

/**
 * Calls one listener of a ListenerList with the dispatched parameter.
 */
public interface ListenerCaller {
    void call(Object param, Object listener);
}
