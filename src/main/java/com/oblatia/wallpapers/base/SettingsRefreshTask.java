package com.oblatia.wallpapers.base;

final class SettingsRefreshTask implements Runnable {

    final WallpaperSettingActivity activity;

    SettingsRefreshTask(WallpaperSettingActivity a) {
        this.activity = a;
    }

    /**
     * Applies settings, then updates the UI, then reloads the render type counter.
     */
    @Override
    public final void run() {
        activity.applySettings();
        activity.updateUi();
        activity.loadRenderTypeCounter();
    }

}
