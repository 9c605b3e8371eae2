package com.oblatia.wallpapers.base;

final class SettingsRefreshTask implements Runnable {

    final WallpaperSettingActivity activity;

    SettingsRefreshTask(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    /**
     * Applies settings, then updates the UI, then resets the render mode.
     */
    @Override
    public final void run() {
        activity.applySettings();
        activity.updateUi();
        activity.resetRenderMode();
    }

}
