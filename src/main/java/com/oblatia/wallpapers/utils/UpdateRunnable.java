/*
 * Task posted by MediaMountListener: it resets the manager's selector and runs an unforced
 * background update, so the interval check can still skip picking.
 */
package com.oblatia.wallpapers.utils;

final class UpdateRunnable implements Runnable {
    final MediaMountListener listener;

    UpdateRunnable(MediaMountListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.owner.selector.reset();
        listener.owner.updateBackground(false);
    }
}
