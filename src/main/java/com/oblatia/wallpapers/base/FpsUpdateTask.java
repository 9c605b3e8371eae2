/*
 * Runnable that updates the FPS label of the test activity, showing the frame rate and config key
 * only in debug render mode.
 */
package com.oblatia.wallpapers.base;

import android.widget.TextView;

import unnamed.RenderMode;

final class FpsUpdateTask implements Runnable {

    final WallpaperTestActivity activity;

    FpsUpdateTask(WallpaperTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        TextView tv = activity.tvFps;
        WallpaperRenderer renderer = activity.renderer;
        // Either may be absent, so the update is skipped.
        if (tv == null || renderer == null) {
            return;
        }
        if (activity.renderMode!=RenderMode.DEBUG){
            // Outside debug mode the label is cleared.
            tv.setText("");
        } else {
            String key = activity.getConfigKey();
            // For example 59.94 fps and key "k" gives "FPS: 59.9 k".
            tv.setText(String.format("FPS: %.1f %s", renderer.getFps(), key));
        }

    }

}
