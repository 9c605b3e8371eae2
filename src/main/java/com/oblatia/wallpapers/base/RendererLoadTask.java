/*
 * Runnable that loads a config into a renderer. It acts only while it is still the renderer's
 * current load task, skips reloading an identical config, and frees resources when asked to.
 */
package com.oblatia.wallpapers.base;

import unnamed.RendererResources;

final class RendererLoadTask implements Runnable {

    final WallpaperRenderer renderer;
    /**
     * May be null, which means the renderer's current config is used.
     */
    private RendererConfigBase config;
    /**
     * When true, a config equal to the loaded one is not reloaded.
     */
    private final boolean allowReuse;

    public RendererLoadTask(WallpaperRenderer renderer, RendererConfigBase config, boolean reuse) {
        this.renderer = renderer;
        this.config = config;
        this.allowReuse = reuse;
    }

    @Override
    public final void run() {
        if (config == null) {
            // Resolved lazily at run time, so it uses the current config at that moment.
            config = renderer.currentConfig;
        }
        // A task that has been replaced or has no config only finishes.
        if (this == renderer.loadTask && config != null) {
            renderer.applyConfig(config);

            // Skip loading when the requested config matches the one already loaded
            if (allowReuse && renderer.loadedConfig != null && WallpaperRenderer.isSameConfig(renderer.loadedConfig, config)) {
                renderer.finishLoadTask();
                return;
            }

            boolean success = false;

            try {
                // The resources below are released even when the load fails.
                boolean loaded = renderer.loadConfig(config);
                System.gc();

                RendererResources resources = renderer.resources;
                if (!renderer.keepResources && resources != null) {
                    resources.release();
                }
                if (loaded) {
                    // The copy stored here is what the reuse check compares against next time.
                    renderer.loadedConfig = (RendererConfigBase) config.copy();
                    renderer.onConfigLoaded();
                    success = true;
                }
            } finally {
                // finishLoadTask is called on every path except a successful load, even when the
                // load throws.
                if (!success) {
                    renderer.finishLoadTask();
                }
            }
        } else {
            renderer.finishLoadTask();
        }
    }

}
