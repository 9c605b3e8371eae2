/*
 * Runnable that asks the given SlideshowManager to update its background, passing true.
 */
package com.oblatia.wallpapers.utils;

final class ForcedRefreshTask implements Runnable {
    final SlideshowManager owner;

    ForcedRefreshTask(SlideshowManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.updateBackground(true);
    }
}
