/*
 * Per-frame tick that refreshes the renderer only when it is marked dirty, then always calls
 * scheduleFrame so the cycle repeats.
 */
package com.oblatia.wallpapers.base;

final class RendererFrameTask implements Runnable {
    final WallpaperRenderer renderer;

    RendererFrameTask(WallpaperRenderer renderer){this.renderer=renderer;}

    @Override
    public final void run() {
        if (renderer.dirty) {
            renderer.refresh();
            renderer.onRefreshed();
        }
        renderer.scheduleFrame();
    }
}
