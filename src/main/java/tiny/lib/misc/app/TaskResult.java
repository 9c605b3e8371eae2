package tiny.lib.misc.app;

/**
 * The outcome of a BackgroundTask run: the error doInBackground threw, or null.
 */
public class TaskResult {

    public final Throwable error;

    public TaskResult(Throwable error) {
        this.error = error;
    }
}
