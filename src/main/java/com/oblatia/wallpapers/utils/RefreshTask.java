/*
 * Runnable that asks the given SlideshowManager to update its background, passing false.
 */
package com.oblatia.wallpapers.utils;

final class RefreshTask implements Runnable {
    final SlideshowManager owner;

    RefreshTask(SlideshowManager owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.updateBackground(false);
    }
}
