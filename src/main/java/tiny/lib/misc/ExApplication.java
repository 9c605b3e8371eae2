package tiny.lib.misc;

import android.app.Application;

import tiny.lib.misc.app.ActivityTracker;

/**
 * Application base: binds the Context into the registry, feeds the activity tracker, then runs
 * onSetup() and onInit().
 */
public class ExApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Registry.setContext(this);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        onSetup();
        onInit();
    }

    protected void onSetup() {
    }

    protected void onInit() {
    }
}
