package com.oblatia.wallpapers.utils;

final class ForcedRefreshTask implements Runnable {
    final SlideshowManager owner;

    ForcedRefreshTask(SlideshowManager slideshowmanager) {
        owner = slideshowmanager;
    }

    /**
     * Forced counterpart of the non-forced update in RefreshTask.
     */
    @Override
    public final void run() {
        owner.updateBackground(true);
    }
}
