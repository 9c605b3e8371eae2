package tiny.lib.misc.app;

/**
 * A task for TaskRunner: doInBackground runs on a background thread, then onPostExecute on the
 * main thread, which by default calls onComplete.
 */
public abstract class BackgroundTask {

    public abstract void doInBackground();

    public void onPostExecute(TaskResult result) {
        onComplete(result);
    }

    public void onComplete(TaskResult result) {
    }
}
