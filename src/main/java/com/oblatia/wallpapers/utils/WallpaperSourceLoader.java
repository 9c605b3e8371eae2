package com.oblatia.wallpapers.utils;

import java.util.HashSet;
import java.util.Set;

import tiny.lib.misc.utils.StringUtils;

import unnamed.RotationHolder;
import unnamed.RotationPool;
import unnamed.ShuffledRotation;

final class WallpaperSourceLoader extends RotationHolder {

    final SlideshowManager owner;

    private WallpaperSourceLoader(SlideshowManager slideshowmanager) {
        super();
        owner = slideshowmanager;
    }

    WallpaperSourceLoader(SlideshowManager slideshowmanager, byte ignored) {
        this(slideshowmanager);
    }

    /**
     * load and createPool both build a new pool from the source string; a non-String key throws
     * ClassCastException.
     */
    @Override
    protected final Object load(Object obj) {
        return loadSource((String)obj);
    }

    @Override
    protected final RotationPool createPool(Object obj) {
        return loadSource((String)obj);
    }

    private RotationPool loadSource(String s) {
        SlideshowManager.prepareSourceChange(owner);
        // The old SlideshowSource is released before current is overwritten and its reference
        // lost.
        if(current instanceof SlideshowSource) {
            ((SlideshowSource)current).release();
        }
        // An empty source gives an empty shuffled pool and reports false.
        if(StringUtils.isEmpty(s)) {
            current = new ShuffledRotation();
            SlideshowManager.updateSourceState(owner, false);
        } else
        if(s.startsWith("assets://")) {
            current = new ShuffledRotation();
            ((RotationPool) current).addAll(SlideshowManager.listAssets(s));
            SlideshowManager.updateSourceState(owner, true);
        } else {
            Object obj1;
            // Only with updateRequested is the string run through parsePaths; otherwise it is
            // taken as a single path.
            if(owner.updateRequested)
                obj1 = SlideshowManager.parsePaths(s);
            else {
                obj1 = new HashSet();
                ((Set) (obj1)).add(s);
            }
            obj1 = SlideshowManager.joinPaths(owner, ((Set) (obj1)));
            // Extensions go in as one semicolon-separated string.
            current = new SlideshowSource(((Set) (obj1)), ".jpg;.png;.jpeg");
            SlideshowManager.updateSourceState(owner, ((RotationPool) current).isEmpty());
        }
        return ((RotationPool) current);
    }
}
