/*
 * Removes a renderer from SlideshowManager's renderer set when run. It is posted to the manager's
 * worker handler like the add task, so adds and removes take effect in the order they were posted.
 */
package com.oblatia.wallpapers.utils;

import com.oblatia.wallpapers.base.WallpaperRenderer;

final class RendererRemoveTask implements Runnable {
    final SlideshowManager owner;
    final WallpaperRenderer renderer;

    RendererRemoveTask(final SlideshowManager slideshowManager, final WallpaperRenderer wallpaperRenderer) {
        owner = slideshowManager;
        renderer = wallpaperRenderer;
    }

    @Override
    public final void run() {
        owner.renderers.remove(renderer);
    }
}
