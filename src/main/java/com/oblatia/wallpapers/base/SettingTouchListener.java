/*
 * Touch listener that forwards events to the settings renderer when one exists.
 */
package com.oblatia.wallpapers.base;

import android.view.MotionEvent;
import android.view.View;

final class SettingTouchListener implements View.OnTouchListener {

    final WallpaperSettingActivity activity;

    SettingTouchListener(WallpaperSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        WallpaperRenderer renderer = activity.renderer;
        if (renderer != null) {
            renderer.onTouchEvent(event);
        }
        // Always consumes the event, so the view receives the whole gesture even with no renderer.
        return true;
    }

}
