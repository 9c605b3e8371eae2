/*
 * Fixed snapshot of wallpaper scroll offsets, steps and page position that, when notified,
 * forwards them to the native renderer and requests a redraw.
 */
package com.oblatia.wallpapers.base;

import unnamed.GlRenderHost;

final class WallpaperOffsets {
    final WallpaperRenderer renderer;
    final float xOffset;
    final float yOffset;
    final float xStep;
    final float yStep;

    final int pageCount;
    final int pageIndex;

    WallpaperOffsets(WallpaperRenderer renderer, float xOffset, float yOffset, float xStep, float yStep, int pageCount, int pageIndex) {
        this.renderer = renderer;
        this.xOffset = xOffset;
        this.yOffset = yOffset;
        this.xStep = xStep;
        this.yStep = yStep;

        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
    }

    final void notifyOffsetsChanged(int nativeHandle) {
        // A zero handle means no native renderer exists yet, so the snapshot is dropped.
        if (nativeHandle == 0) return;
        GlRenderHost callback = renderer.glCallbacks;
        // Nothing is sent while the renderer has no render host to redraw through.
        if (callback != null) {
            renderer.nOffsetsChanged(nativeHandle, xOffset, yOffset, xStep, yStep, pageCount, pageIndex);
            callback.requestRender();
        }
    }
}
