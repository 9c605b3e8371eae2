/*
 * Runnable that refreshes the settings activity's preview when posted.
 */
package com.oblatia.wallpapers.base;

final class ReloadTask implements Runnable {
    final WallpaperSettingActivity activity;

    ReloadTask(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.refreshPreview();
    }

}
