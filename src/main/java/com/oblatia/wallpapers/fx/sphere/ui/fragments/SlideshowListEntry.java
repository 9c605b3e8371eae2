/*
 * One row of the slideshow list, holding either a pack or a folder. The constructor used leaves
 * the other field null.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import com.oblatia.wallpapers.fx.sphere.themes.PackInfo;

final class SlideshowListEntry {

    public final SlideshowFolder folder;
    public final PackInfo pack;

    public SlideshowListEntry(SlideshowFolder folder) {
        this.folder = folder;
        pack = null;
    }

    public SlideshowListEntry(PackInfo pack) {
        this.folder = null;
        this.pack = pack;
    }
}
