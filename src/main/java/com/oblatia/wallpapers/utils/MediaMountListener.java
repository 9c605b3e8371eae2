/*
 * Reacts to the media_mounted event by queueing an UpdateRunnable on the manager's worker handler.
 * The source is then reset and a new background picked after the work already queued there.
 */
package com.oblatia.wallpapers.utils;

import tiny.lib.misc.utils.EventListener;

final class MediaMountListener implements EventListener {

    MediaMountListener(final SlideshowManager slideshowManager) {
        owner = slideshowManager;
    }

    final SlideshowManager owner;

    @Override
    public final void onEvent(final String name, final Object... args) {
        owner.handler.post(new UpdateRunnable(this));
    }
}
