/*
 * Runnable that updates the settings activity's state when posted.
 */
package com.oblatia.wallpapers.base;

final class SettingsUpdateTask implements Runnable {

    final WallpaperSettingActivity activity;

    SettingsUpdateTask(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.updateState();
    }

}
