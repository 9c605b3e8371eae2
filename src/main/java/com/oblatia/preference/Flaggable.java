/*
 * Declares a single query for whether the implementing object is flagged.
 */
package com.oblatia.preference;

public interface Flaggable {
    boolean isFlagged();
}
