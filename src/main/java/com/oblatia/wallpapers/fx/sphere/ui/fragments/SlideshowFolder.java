/*
 * One image folder found by a scan: its directory, a title that falls back to the path, its newest
 * file, and a count starting at one.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import java.io.File;

final class SlideshowFolder {
    public final File dir;
    public final String name;
    public final String title;
    public String firstFilePath;
    public long lastModified;
    public int imageCount;

    public SlideshowFolder(File dir, String title) {
        this.dir = dir;
        this.name = dir.getName();
        this.title = title != null ? title : dir.getPath();
        imageCount = 1;
    }
}
