/*
 * Runnable that calls the native mark-as-GL-thread hook with the renderer's handle on whatever
 * thread runs it.
 */
package com.oblatia.wallpapers.base;

final class MarkGlThreadTask implements Runnable {
    final WallpaperRenderer renderer;

    MarkGlThreadTask(WallpaperRenderer renderer) {this.renderer=renderer;}

    @Override
    public final void run() {
        renderer.nMarkThreadAsGl(renderer.nativeHandle);
    }
}
