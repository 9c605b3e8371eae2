/*
 * Forwards touches on the dream's view to its renderer. The renderer field is read again on each
 * touch, since it may still be unset.
 */
package com.oblatia.wallpapers.base;

import android.view.MotionEvent;
import android.view.View;

final class DreamTouchListener implements View.OnTouchListener {
    final WallpaperDreamBase base;

    DreamTouchListener(WallpaperDreamBase dream) {
        this.base = dream;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent touch) {
        WallpaperRenderer renderer = base.renderer;
        if (renderer != null) {
            renderer.onTouchEvent(touch);
        }
        // Always consumes the touch, even when no renderer exists yet.
        return true;
    }
}
