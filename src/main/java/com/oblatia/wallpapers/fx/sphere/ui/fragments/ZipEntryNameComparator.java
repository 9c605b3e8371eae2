package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import java.util.Comparator;
import java.util.zip.ZipEntry;

/**
 * Orders zip entries by name, ignoring case, so "B.jpg" sorts after "a.jpg".
 */
final class ZipEntryNameComparator implements Comparator {

    @Override
    public final int compare(Object object, Object object2) {
        ZipEntry entry0 = (ZipEntry) object;
        ZipEntry entry1 = (ZipEntry) object2;

        return entry0.getName().compareToIgnoreCase(entry1.getName());
    }

}
