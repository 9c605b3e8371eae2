/*
 * On the "media_mounted" events SphereRenderer.init subscribes it to, reloads the renderer's
 * background, but only for a config without slideshow; slideshow changes come through
 * BgChangedListener.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import com.oblatia.wallpapers.fx.sphere.themes.RendererConfig;

import tiny.lib.misc.utils.EventCallback;

final class MediaMountedListener implements EventCallback {
    final SphereRenderer renderer;

    MediaMountedListener(SphereRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onEvent(String key, Object... args) {
        if (renderer.rendererConfig != null && !((RendererConfig) renderer.rendererConfig).slideshow) {
            renderer.reloadBackground(renderer.rendererConfig);
        }
    }
}
