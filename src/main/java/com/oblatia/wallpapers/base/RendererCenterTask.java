/*
 * Runnable that sets the settings renderer's offsets to 0.5 on both axes, with zero steps and
 * pixel offsets.
 */
package com.oblatia.wallpapers.base;

final class RendererCenterTask implements Runnable {

    final WallpaperSettingActivity activity;

    RendererCenterTask(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // If there is no renderer, this is a single no-op.
        if (activity.renderer!=null){
            activity.renderer.onOffsetsChanged(0.5F, 0.5F, 0.0F, 0.0F, 0, 0);
        }
    }
}
