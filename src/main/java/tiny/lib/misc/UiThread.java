/*
 * Posts, delays and removes runnables on the main looper through the registry's lazily created
 * handler; removeCallbacks drops only runs still pending.
 */
package tiny.lib.misc;

/**
 * Posts to the main thread.
 */
public final class UiThread {

    private UiThread() {}

    public static void post(Runnable r) {
        Registry.mainHandler().post(r);
    }

    public static void postDelayed(Runnable r, long delayMs) {
        Registry.mainHandler().postDelayed(r, delayMs);
    }

    public static void removeCallbacks(Runnable r) {
        Registry.mainHandler().removeCallbacks(r);
    }
}
