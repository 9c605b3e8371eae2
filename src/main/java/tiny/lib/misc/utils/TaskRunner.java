package tiny.lib.misc.utils;

/**
 * Runs tasks on the shared background executor (ThreadUtils).
 */
public final class TaskRunner {

    private TaskRunner() {}

    public static void execute(Runnable task) {
        ThreadUtils.execute(task);
    }
}
