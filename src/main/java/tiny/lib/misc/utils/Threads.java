package tiny.lib.misc.utils;

/**
 * Second name for ThreadUtils.
 */
public final class Threads {

    private Threads() {}

    public static void execute(Runnable task) {
        ThreadUtils.execute(task);
    }
}
