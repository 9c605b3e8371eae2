package com.pelmetix.lib.utils;

import java.io.File;

/**
 * One storage root and the label the user knows it by.
 */
public class StorageVolume {

    public final File directory;
    public final String label;

    public StorageVolume(File directory, String label) {
        this.directory = directory;
        this.label = label;
    }
}
