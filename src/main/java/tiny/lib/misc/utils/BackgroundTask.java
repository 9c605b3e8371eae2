package tiny.lib.misc.utils;

import tiny.lib.misc.App;

/**
 * A task for the background executor that hands its results to the main thread.
 */
public abstract class BackgroundTask implements Runnable {

    protected void runOnUiThread(Runnable r) {
        App.getHandler().post(r);
    }
}
