/*
 * Relays each preference-change event, with its displaying flag, unchanged to the album
 * preference's changeNotifier, so that notifier is where these events are handled.
 */
package com.oblatia.preference;

import android.preference.Preference;

import com.pelmetix.lib.preference.PreferenceChangeListener;

final class AlbumPreferenceChangeListener implements PreferenceChangeListener {
    final ImageOrGalleryAlbumPreference preference;

    AlbumPreferenceChangeListener(ImageOrGalleryAlbumPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onPreferenceChanged(Preference changedPreference, boolean displaying) {
        preference.changeNotifier.onPreferenceChanged(changedPreference, displaying);
    }
}
