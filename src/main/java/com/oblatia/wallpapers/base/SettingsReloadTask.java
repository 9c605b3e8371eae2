/*
 * Runnable that updates the activity state and render mode, then asks the renderer to load.
 */
package com.oblatia.wallpapers.base;

final class SettingsReloadTask implements Runnable {

    final WallpaperSettingActivity activity;
    final boolean force;
    final RendererConfigBase config;

    SettingsReloadTask(WallpaperSettingActivity activity, boolean force) {
        this.activity = activity;
        this.force = force;
        // This constructor leaves the config null, so requestLoad always receives null from this
        // task.
        this.config = null;
    }

    @Override
    public final void run() {
        // State and render mode refresh even when no renderer exists.
        activity.updateState();
        activity.resetRenderMode();
        if (activity.renderer!=null){
            activity.renderer.requestLoad(force, config);
        }
    }
}
