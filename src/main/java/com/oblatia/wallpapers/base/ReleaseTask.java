/*
 * Tears a renderer down: frees the native instance when the captured handle is non-zero, releases
 * native thread state and the renderer's handler, then notifies the renderer.
 */
package com.oblatia.wallpapers.base;

import tiny.lib.misc.utils.HandlerUtils;

final class ReleaseTask implements Runnable {
    final WallpaperRenderer renderer;
    private final int nativeHandle;

    public ReleaseTask(WallpaperRenderer renderer, int nativeHandle) {
        this.renderer = renderer;
        this.nativeHandle = nativeHandle;
    }

    @Override
    public final void run() {
        if(nativeHandle!=0) renderer.nRelease(nativeHandle);
        App.nReleaseThread();
        HandlerUtils.release(renderer.handler);
        renderer.onReleased();
    }
}
