package com.oblatia.wallpapers.base;

final class SettingsUpdateTask implements Runnable {

    final WallpaperSettingActivity activity;

    SettingsUpdateTask(WallpaperSettingActivity a) {
        this.activity = a;
    }

    /**
     * Runs updateState on its own.
     */
    @Override
    public final void run() {
        activity.updateState();
    }

}
