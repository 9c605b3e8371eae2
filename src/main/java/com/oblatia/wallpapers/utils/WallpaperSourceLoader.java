/*
 * Builds the rotation pool for a source string and serves as both load and createPool. Each call
 * first prepares the owner for the change and releases a previous SlideshowSource. It then picks a
 * pool by the source's form and reports a state flag to the owner.
 */
package com.oblatia.wallpapers.utils;

import java.util.HashSet;
import java.util.Set;

import tiny.lib.misc.utils.StringUtils;

import unnamed.RotationHolder;
import unnamed.RotationPool;
import unnamed.ShuffledRotation;

final class WallpaperSourceLoader extends RotationHolder {

    final SlideshowManager owner;

    private WallpaperSourceLoader(SlideshowManager owner) {
        this.owner = owner;
    }

    WallpaperSourceLoader(SlideshowManager owner, byte ignored) {
        this(owner);
    }

    @Override
    protected final Object load(Object source) {
        return loadSource((String)source);
    }

    @Override
    protected final RotationPool createPool(Object source) {
        return loadSource((String)source);
    }

    private RotationPool loadSource(String source) {
        SlideshowManager.prepareSourceChange(owner);
        if(current instanceof SlideshowSource) {
            ((SlideshowSource)current).release();
        }
        // An empty source gives an empty shuffled pool and reports false.
        if(StringUtils.isEmpty(source)) {
            current = new ShuffledRotation();
            SlideshowManager.updateSourceState(owner, false);
        } else
        if(source.startsWith("assets://")) {
            current = new ShuffledRotation();
            ((RotationPool) current).addAll(SlideshowManager.listAssets(source));
            SlideshowManager.updateSourceState(owner, true);
        } else {
            Set paths;
            // The string is split into several paths only while the owner has a pending update
            // request; otherwise it is one path.
            if(owner.updateRequested)
                paths = SlideshowManager.parsePaths(source);
            else {
                paths = new HashSet();
                paths.add(source);
            }
            paths = SlideshowManager.filterPaths(owner, paths);
            // The file suffixes go in as one semicolon-separated string, and the reported flag is
            // whether the pool came out empty.
            current = new SlideshowSource(paths, ".jpg;.png;.jpeg");
            SlideshowManager.updateSourceState(owner, ((RotationPool) current).isEmpty());
        }
        return ((RotationPool) current);
    }
}
