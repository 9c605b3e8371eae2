/*
 * Once a minute, recomputes the renderer config's daytime factor and passes the config back
 * through refreshConfig, then re-posts itself on the renderer's handler;
 * SphereRenderer.prepareConfig posts the first run when daytime is on.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import android.text.format.DateUtils;

import com.oblatia.wallpapers.fx.sphere.themes.RendererConfig;

final class DaytimeUpdater implements Runnable {
    final SphereRenderer renderer;

    DaytimeUpdater(SphereRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        if (renderer.rendererConfig != null) {
            ((RendererConfig) renderer.rendererConfig).updateDaytimeFactor();
            renderer.refreshConfig(renderer.rendererConfig);
        }
        // Removing queued copies before re-posting leaves one pending run even if prepareConfig
        // also posted one.
        renderer.handler.removeCallbacks(this);
        renderer.handler.postDelayed(this, DateUtils.MINUTE_IN_MILLIS);
    }
}
