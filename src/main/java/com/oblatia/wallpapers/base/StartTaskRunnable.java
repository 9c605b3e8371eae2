/*
 * Runnable that forwards to the given lifecycle listener's onResume, so the call can be posted to
 * whichever thread runs it.
 */
package com.oblatia.wallpapers.base;

final class StartTaskRunnable implements Runnable {
    final WallpaperRenderer renderer;
    final ActivityLifecycleListener task;

    StartTaskRunnable(WallpaperRenderer renderer,ActivityLifecycleListener task) {
        this.renderer = renderer;
        this.task = task;
    }

    @Override
    public final void run() {
        task.onResume();
    }
}
