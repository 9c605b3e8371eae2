/*
 * Adds a renderer to SlideshowManager's renderer set when run; the manager posts it to its worker
 * handler, so the set only changes on that thread.
 */
package com.oblatia.wallpapers.utils;

import com.oblatia.wallpapers.base.WallpaperRenderer;

final class RendererAddTask implements Runnable {
    final SlideshowManager owner;
    final WallpaperRenderer renderer;

    RendererAddTask(final SlideshowManager slideshowManager, final WallpaperRenderer wallpaperRenderer) {
        owner = slideshowManager;
        renderer = wallpaperRenderer;
    }

    @Override
    public final void run() {
        owner.renderers.add(renderer);
    }
}
