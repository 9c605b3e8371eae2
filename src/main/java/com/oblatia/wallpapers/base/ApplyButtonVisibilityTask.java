/*
 * Runnable that hides the apply-wallpaper button while the wallpaper service reports running and
 * shows it otherwise.
 */
package com.oblatia.wallpapers.base;

import android.view.View;

final class ApplyButtonVisibilityTask implements Runnable {

    final WallpaperTestActivity activity;

    ApplyButtonVisibilityTask(WallpaperTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The button may still be null, so nothing happens then.
        if (activity.btnApplyWallpaper != null) {
            activity.btnApplyWallpaper.setVisibility(HbWallpaperService.isRunning() ? View.GONE : View.VISIBLE);
        }
    }
}
