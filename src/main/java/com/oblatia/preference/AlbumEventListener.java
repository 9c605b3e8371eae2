/*
 * Passes premium-state changes to the album preference by reading the first callback argument as a
 * Boolean flag.
 */
package com.oblatia.preference;

import tiny.lib.misc.utils.ChangeCallback;

final class AlbumEventListener implements ChangeCallback {
    final ImageOrGalleryAlbumPreference preference;

    AlbumEventListener(ImageOrGalleryAlbumPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onChanged(String key, Object... args) {
        // args must hold at least one element that is a Boolean; an empty array or any other type
        // throws.
        preference.setPremiumState(((Boolean) args[0]).booleanValue());
    }
}
