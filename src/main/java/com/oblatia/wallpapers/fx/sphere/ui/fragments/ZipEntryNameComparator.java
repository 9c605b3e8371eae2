/*
 * Orders zip entries by name, ignoring case, for the preview grid's sort. Both arguments must be
 * ZipEntry objects, or the cast throws.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import java.util.Comparator;
import java.util.zip.ZipEntry;

final class ZipEntryNameComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        ZipEntry firstEntry = (ZipEntry) first;
        ZipEntry secondEntry = (ZipEntry) second;

        return firstEntry.getName().compareToIgnoreCase(secondEntry.getName());
    }

}
