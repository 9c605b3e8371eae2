/*
 * Drains the renderer's queue of texture slots, handing each slot index to the native renderer
 * until the queue is empty.
 */
package com.oblatia.wallpapers.base;

import unnamed.Log2;

final class TextureApplyTask implements Runnable {
    final WallpaperRenderer renderer;

    TextureApplyTask(WallpaperRenderer renderer) {this.renderer=renderer;}

    @Override
    public final void run() {
        try {
            while (true) {
                RendererSlot slot;
                // The lock is held only to peek at and mark the head, not during the native call,
                // so slots can be added meanwhile.
                synchronized (renderer.textureSlots) {
                    if (renderer.textureSlots.size() > 0) {
                        slot = renderer.textureSlots.get(0);
                    } else {
                        break;
                    }
                    // A head already marked loaded is being handled by another run, so this run
                    // stops instead of loading it twice.
                    if (slot.loaded) {
                        Log2.e("textureApplyTask got task already in progress???");
                        break;
                    }
                    slot.loaded = true;
                }
                renderer.nSetTexture(renderer.nativeHandle, slot.slotIndex);
                synchronized (renderer.textureSlots) {
                    // The head is removed only after the native call returns; an exception is
                    // swallowed and ends the loop.
                    renderer.textureSlots.remove(0);
                }
            }
        } catch (Exception e) {
        }
    }
}
