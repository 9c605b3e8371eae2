/*
 * Runnable that forwards to the given lifecycle listener's onPause, so the call can be posted to
 * whichever thread runs it.
 */
package com.oblatia.wallpapers.base;

final class StopTaskRunnable implements Runnable {
    final WallpaperRenderer renderer;
    final ActivityLifecycleListener task;

    StopTaskRunnable(WallpaperRenderer renderer,ActivityLifecycleListener task) {
        this.renderer = renderer;
        this.task = task;
    }

    @Override
    public final void run() {
        task.onPause();
    }
}
