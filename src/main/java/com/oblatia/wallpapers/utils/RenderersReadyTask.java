/*
 * Recomputes the owner's paused flag. The flag is false once any non-null renderer is not paused,
 * and true when the list is empty or every entry is null or paused.
 */
package com.oblatia.wallpapers.utils;

import com.oblatia.wallpapers.base.WallpaperRenderer;

import java.util.Iterator;

final class RenderersReadyTask implements Runnable {
    final SlideshowManager owner;

    RenderersReadyTask(SlideshowManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        boolean changed = true;
        boolean paused = true;
        Iterator iterator = owner.renderers.iterator();
        do {
            if(!iterator.hasNext())
                break;
            WallpaperRenderer renderer = (WallpaperRenderer)iterator.next();
            if(renderer == null || renderer.isPaused())
                continue;
            paused = false;
            break;
        } while(true);

        // Only a change of the flag triggers an unforced background update.
        if(paused == owner.paused)
            changed = false;
        owner.paused = paused;
        if(changed) {
            owner.updateBackground(false);
            return;
        } else {
            return;
        }
    }
}
