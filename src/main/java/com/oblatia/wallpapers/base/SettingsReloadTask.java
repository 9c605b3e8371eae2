package com.oblatia.wallpapers.base;

final class SettingsReloadTask implements Runnable {

    final WallpaperSettingActivity activity;
    final boolean force;
    final RendererConfigBase config;

    /**
     * config is always null, so requestLoad always receives null.
     */
    SettingsReloadTask(WallpaperSettingActivity activity, boolean force) {
        this.activity = activity;
        this.force = force;
        this.config = null;
    }

    @Override
    public final void run() {
        // State and counter refresh even when no renderer exists.
        activity.updateState();
        activity.loadRenderTypeCounter();
        if (activity.renderer!=null){
            activity.renderer.requestLoad(force, config);
        }
    }
}
