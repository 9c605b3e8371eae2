package tiny.lib.misc.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Follows the application's activities: the one last resumed, and how many are started.
 * ExApplication registers it for every activity.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static WeakReference current = new WeakReference(null);
    static int startedCount;

    /** A new tracker, for a new application, knows no activity yet. */
    public ActivityTracker() {
        current = new WeakReference(null);
        startedCount = 0;
    }

    /** The activity last resumed and not yet paused or destroyed, or null. */
    public static Activity getCurrentActivity() {
        return (Activity) current.get();
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    public void onActivityResumed(Activity activity) {
        current = new WeakReference(activity);
    }

    public void onActivityPaused(Activity activity) {
        forget(activity);
    }

    public void onActivityStopped(Activity activity) {
        if (startedCount > 0) {
            startedCount--;
        }
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityDestroyed(Activity activity) {
        forget(activity);
    }

    private static void forget(Activity activity) {
        if (current.get() == activity) {
            current = new WeakReference(null);
        }
    }
}
