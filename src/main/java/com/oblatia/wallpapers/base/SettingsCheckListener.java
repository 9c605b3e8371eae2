/*
 * Flag source for settings preferences that never reports a flag.
 */
package com.oblatia.wallpapers.base;

import com.oblatia.preference.Flaggable;

final class SettingsCheckListener implements Flaggable {

    final WallpaperSettingActivity activity;

    SettingsCheckListener(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean isFlagged() {
        return false;
    }

}
