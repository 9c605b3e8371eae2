package tiny.lib.misc.app;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executor;

import tiny.lib.misc.App;
import tiny.lib.misc.utils.ThreadUtils;

import unnamed.Log2;

/**
 * Runs BackgroundTasks: doInBackground off the main thread, then onPostExecute on it. execute
 * shows a progress dialog in the set activity when the task takes longer than the given delay.
 */
public final class TaskRunner {

    private static WeakReference activity = new WeakReference(null);

    private TaskRunner() {}

    /** The activity execute shows its progress dialog in (held weakly). */
    public static void setActivity(Activity a) {
        activity = new WeakReference(a);
    }

    public static void execute(final int msgRes, final BackgroundTask task, int delayMs) {
        final Activity owner = (Activity) activity.get();
        final ProgressDialog[] progress = new ProgressDialog[1];
        final Runnable showProgress = new Runnable() {
            public void run() {
                if (owner != null && !owner.isFinishing()) {
                    progress[0] = ProgressDialog.show(owner, null, owner.getString(msgRes), true, false);
                }
            }
        };
        App.getHandler().postDelayed(showProgress, delayMs);
        ThreadUtils.execute(backgroundThenPost(task, new Runnable() {
            public void run() {
                App.getHandler().removeCallbacks(showProgress);
                if (progress[0] != null && progress[0].isShowing()) {
                    progress[0].dismiss();
                }
            }
        }));
    }

    /** Runs the task on executor after delayMs; owner may be null. */
    public static void schedule(Activity owner, final Executor executor, final BackgroundTask task, long delayMs) {
        App.getHandler().postDelayed(new Runnable() {
            public void run() {
                executor.execute(backgroundThenPost(task, null));
            }
        }, delayMs);
    }

    /**
     * The task's doInBackground, then on the main thread beforePost (if not null) and the task's
     * onPostExecute.
     */
    private static Runnable backgroundThenPost(final BackgroundTask task, final Runnable beforePost) {
        return new Runnable() {
            public void run() {
                final TaskResult result = runInBackground(task);
                App.getHandler().post(new Runnable() {
                    public void run() {
                        if (beforePost != null) {
                            beforePost.run();
                        }
                        task.onPostExecute(result);
                    }
                });
            }
        };
    }

    private static TaskResult runInBackground(BackgroundTask task) {
        try {
            task.doInBackground();
            return new TaskResult(null);
        } catch (Throwable t) {
            Log2.error("task %s failed", task, t);
            return new TaskResult(t);
        }
    }
}
