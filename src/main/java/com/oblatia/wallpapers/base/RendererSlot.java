/*
 * Holds a fixed slot index and a mutable loaded flag.
 */
package com.oblatia.wallpapers.base;

final class RendererSlot {

    public final int slotIndex;
    public boolean loaded;

    public RendererSlot(int index) {
        slotIndex = index;
        loaded = false;
    }

}
