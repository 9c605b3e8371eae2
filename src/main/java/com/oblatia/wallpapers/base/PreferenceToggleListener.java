/*
 * Callback that applies settings only when the boolean result is true.
 */
package com.oblatia.wallpapers.base;

import com.oblatia.preference.BooleanCallback;

final class PreferenceToggleListener implements BooleanCallback {

    final WallpaperSettingActivity activity;

    PreferenceToggleListener(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(boolean newValue) {
        // A false result does nothing.
        if (newValue) {
            activity.applySettings();
        }
    }

}
