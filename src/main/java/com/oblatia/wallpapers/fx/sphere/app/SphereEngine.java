/*
 * Wallpaper engine that joins the base HbWallpaperEngine to a new SphereRenderer built with
 * horizontal and wallpaperTest both false, and reports wallpaper id 5. Refresh, touch and offset
 * handling pass straight to the base class.
 */
package com.oblatia.wallpapers.fx.sphere.app;

import android.view.MotionEvent;

import com.oblatia.wallpapers.base.HbWallpaperEngine;

final class SphereEngine extends HbWallpaperEngine {

    final LibWallpaperService service;

    public SphereEngine(LibWallpaperService service) {
        // Each engine builds its own renderer, though all renderers share the SlideshowManager
        // singleton.
        super(service, new SphereRenderer(false, false));
        this.service = service;
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    protected int getWallpaperId() {
        return 5;
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
    }

    @Override
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
            float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
    }

}
