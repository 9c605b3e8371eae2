package com.oblatia.wallpapers.base;

/**
 * Dirty flag of the settings screen: set by the first change the user makes there.
 */
public final class ChangeTracker {

    private boolean changed;

    public void markChanged() {
        changed = true;
    }

    boolean isChanged() {
        return changed;
    }
}
