/*
 * Holds one SlideshowManager, created when this class is initialized.
 */
package com.oblatia.wallpapers.utils;

final class SharedInstanceHolder {
    static SlideshowManager instance = new SlideshowManager((byte)0);

    private SharedInstanceHolder() {
    }
}
