/*
 * Runnable that pushes a new config to the native renderer, asks the host for a frame, and, when
 * asked to, tells the renderer it was recreated.
 */
package com.oblatia.wallpapers.base;

final class ConfigChangeTask implements Runnable {
    final WallpaperRenderer renderer;
    final RendererConfigBase config;
    final boolean recreate;

    ConfigChangeTask(WallpaperRenderer renderer, RendererConfigBase config, boolean recreate) {
        this.renderer = renderer;
        this.config = config;
        this.recreate = recreate;
    }

    @Override
    public final void run() {
        renderer.nConfigChanged(renderer.nativeHandle, config);
        renderer.glCallbacks.requestRender();
        if (recreate) renderer.recreated();
    }
}
