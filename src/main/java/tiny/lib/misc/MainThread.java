/*
 * Forwards posts to UiThread, so both go through the registry's main-thread handler.
 */
package tiny.lib.misc;

/**
 * Second name for UiThread.
 */
public final class MainThread {

    private MainThread() {}

    public static void post(Runnable r) {
        UiThread.post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        UiThread.postDelayed(r, delayMs);
    }
}
