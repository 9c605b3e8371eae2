/*
 * Counts overlapping background loads for SlideshowManager from the bg_loading event. When the
 * last load ends, it moves the last update time forward by how long loading took and then
 * reschedules the next image change, so load time does not eat into the interval.
 */
package com.oblatia.wallpapers.utils;

import android.os.SystemClock;

import tiny.lib.misc.utils.EventListener;

import unnamed.Log2;

final class LoadingCountListener implements EventListener {

    LoadingCountListener(final SlideshowManager slideshowManager) {
        owner = slideshowManager;
    }

    final SlideshowManager owner;

    @Override
    public final void onEvent(final String name, final Object... args) {
        // args[0] must be a Boolean: true means a load starts, false means it ends.
        final boolean inLoading = (Boolean) args[0];
        if (inLoading)
            owner.loadingCount++;
        else
            owner.loadingCount--;
        // More ends than starts are logged and the count is clamped to zero.
        if (owner.loadingCount < 0) {
            Log2.error(SlideshowManager.TAG, "loading count less zero");
            owner.loadingCount = 0;
        }
        // The start time is taken whenever the count becomes 1, including when it drops from 2 to
        // 1.
        if (owner.loadingCount == 1) {
            owner.loadStartTime = SystemClock.elapsedRealtime();
        } else if (owner.loadingCount == 0) {
            long elapsed = SystemClock.elapsedRealtime() - owner.loadStartTime;
            if (owner.debug)
                Log2.debug(SlideshowManager.TAG, "elapsed=%s", elapsed);
            // For example, a last update at 100000 ms and a 3000 ms load give 103000, which pushes
            // the next change 3 s later.
            owner.lastUpdateTime += elapsed;
            owner.scheduleNextUpdate(false);
        }
    }

}
