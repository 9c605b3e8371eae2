/*
 * Touch listener that forwards events to the test activity's renderer.
 */
package com.oblatia.wallpapers.base;

import android.view.MotionEvent;
import android.view.View;

final class TestTouchListener implements View.OnTouchListener {

    final WallpaperTestActivity activity;

    TestTouchListener(WallpaperTestActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        WallpaperRenderer renderer = activity.renderer;
        if (renderer != null) {
            renderer.onTouchEvent(event);
        }
        // Returns true whether or not a renderer exists, so every touch is consumed.
        return true;
    }

}
