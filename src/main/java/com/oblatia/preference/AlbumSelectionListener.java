/*
 * Turns a selection change in a list into storing the selected album key on the preference.
 */
package com.oblatia.preference;

import com.pelmetix.app.SelectionListener;

import java.util.Set;

final class AlbumSelectionListener implements SelectionListener {
    final ImageOrGalleryAlbumPreference preference;

    AlbumSelectionListener(ImageOrGalleryAlbumPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onSelectionChanged(Set selection) {
        // Only the first element the set's iterator yields is used; an empty set throws
        // NoSuchElementException.
        String key = (String) selection.iterator().next();
        // The key is persisted only when the preference's change listener accepts it.
        if (preference.callChangeListener(key)) {
            preference.persistAlbum(key);
        }
    }
}
