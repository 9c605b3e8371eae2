/*
 * Interface with no methods; ViewFader takes one as an optional listener.
 */
package com.oblatia.wallpapers.base;

public interface ViewVisibilityListener {
}
