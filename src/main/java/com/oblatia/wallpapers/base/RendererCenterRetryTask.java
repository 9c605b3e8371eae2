/*
 * Runnable that keeps retrying until the test activity has a renderer, then sets offsets of 0.5 on
 * both axes.
 */
package com.oblatia.wallpapers.base;

import tiny.lib.misc.MainThread;

final class RendererCenterRetryTask implements Runnable {

    final WallpaperTestActivity activity;

    RendererCenterRetryTask(WallpaperTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.renderer==null){
            // Reposts itself every 250 ms with no limit until the renderer appears.
            MainThread.postDelayed(this, 250L);
        } else {
            activity.renderer.onOffsetsChanged(0.5F, 0.5F, 0.0F, 0.0F, 0, 0);
        }
    }
}
