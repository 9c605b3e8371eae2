package tiny.lib.misc.utils;

/**
 * Receives named changes from the event bus (BroadcastUtils.register).
 */
public interface ChangeCallback {
    void onChanged(String key, Object... args);
}
