package com.oblatia.wallpapers.base;

final class ReloadTask implements Runnable {
    final WallpaperSettingActivity activity;

    ReloadTask(WallpaperSettingActivity a) {
        this.activity = a;
    }

    @Override
    public final void run() {
        // Runs refreshPreview when posted.
        activity.refreshPreview();
    }

}
