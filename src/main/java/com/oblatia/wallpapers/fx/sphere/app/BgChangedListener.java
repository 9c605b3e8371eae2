/*
 * Handles "bg_changed" events for a SphereRenderer, but only while its config has slideshow on: if
 * the renderer is paused it just sets bgChangedPending so SphereRenderer.onResume can replay the
 * event, otherwise it reloads the background at once.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import com.oblatia.wallpapers.fx.sphere.themes.RendererConfig;

import tiny.lib.misc.utils.EventCallback;

final class BgChangedListener implements EventCallback {
    final SphereRenderer renderer;

    BgChangedListener(SphereRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void onEvent(String key, Object... args) {
        if (renderer.rendererConfig != null && ((RendererConfig) renderer.rendererConfig).slideshow) {
            if ("bg_changed".equals(key)) {
                if (renderer.paused) {
                    renderer.bgChangedPending = true;
                } else {
                    // The flag is cleared before reloading, so a change replayed by onResume is
                    // not replayed again on the next resume.
                    renderer.bgChangedPending = false;
                    renderer.reloadBackground(renderer.rendererConfig);
                }
            }
        }
    }
}
