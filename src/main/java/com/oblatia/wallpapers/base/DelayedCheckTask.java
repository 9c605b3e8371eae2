package com.oblatia.wallpapers.base;

import android.os.SystemClock;

final class DelayedCheckTask implements Runnable {
    final WallpaperRenderer renderer;

    DelayedCheckTask(WallpaperRenderer renderer){this.renderer=renderer;}

    @Override
    public final void run() {
        // keep polling until the deadline passes or a frame is ready
        if (!renderer.stopped && SystemClock.elapsedRealtime() <= renderer.deadline && !renderer.isReady()) {
            renderer.handler.postDelayed(this, 50L);
        } else {
            renderer.postStop();
        }
    }
}
