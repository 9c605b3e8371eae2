/*
 * Rotation pool over a FileSequence built from a set of folder paths and an extension list. next
 * hands out the sequence's current path and advances it, filling the sequence again when it runs
 * out. With null paths there is no sequence, so the pool stays empty and next returns null.
 */
package com.oblatia.wallpapers.utils;

import java.util.Set;

import com.oblatia.wallpapers.base.FileSequence;

import tiny.lib.misc.utils.StringUtils;

import unnamed.RotationPool;

public final class SlideshowSource implements RotationPool {

    private String lastResult;

    @Override
    public final void remove(Object item) {
    }

    @Override
    public final void addAll(Object[] objects) {
        throw new RuntimeException("Stub");
    }

    @Override
    public final Object next() {
        String path = null;
        if (cursor != null) {
            // When the cursor has no current entry, the sequence is filled again first, so
            // rotation starts over after the last entry.
            if (!cursor.hasCurrent())
                refresh();
            path = cursor.getCurrent();
            cursor.next();
            // An empty string from the sequence is reported as null, which means no pick.
            if (StringUtils.isEmpty(path))
                path = null;
            lastResult = path;
        }
        return path;
    }

    @Override
    public final int size() {
        return cursor != null ? cursor.size() : 0;
    }

    /**
     * Stays true until a fill finds entries; refresh sets it from the sequence after each fill.
     */
    private boolean empty = true;
    private FileSequence cursor;

    public SlideshowSource(Set paths, String extensions) {
        if (paths != null) {
            // Filled at once, so isEmpty and size are right before the first next.
            cursor = new FileSequence(paths, extensions);
            refresh();
        }
    }

    private void refresh() {
        if (cursor != null) {
            cursor.fillSequence();
            empty = cursor.isEmpty();
        }
    }

    /**
     * Frees the native sequence; the source is not used afterwards.
     */
    public final void release() {
        if (cursor != null)
            cursor.release();
    }

    @Override
    public final void clear() {
        if (cursor != null)
            cursor.clearSequence();
    }

    @Override
    public final boolean isEmpty() {
        return empty;
    }

}
