/*
 * Interstitial ad listener that, once the ad closes or the user leaves the app, reloads the
 * interstitial and then runs the pending task.
 */
package com.oblatia.wallpapers.base;

import tiny.lib.misc.MainThread;

final class InterstitialAdListener extends AdListenerBase {
    final WallpaperSettingActivity activity;

    InterstitialAdListener(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        runPendingTask();
    }

    @Override
    public void onAdClosed() {
        // The base call also records the close time.
        super.onAdClosed();
        runPendingTask();
    }

    private void runPendingTask() {
        // Read before the reload, so the task pending at close time is the one run.
        Runnable task = activity.pendingInterstitialTask;
        activity.createAndLoadInterstitial();
        if (task != null) {
            // Posted to the main thread and wrapped so that its exceptions are logged.
            MainThread.post(new SafeRunnable(this, task));
        }
    }

}
