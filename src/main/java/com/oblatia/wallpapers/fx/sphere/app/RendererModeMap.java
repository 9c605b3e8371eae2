/*
 * Holds the ordinal from which SphereRenderer.loadBackground derives its texture slot:
 * SCROLL_ORDINAL - 1, which is 0.
 */
package com.oblatia.wallpapers.fx.sphere.app;

final class RendererModeMap {
    public static final int SCROLL_ORDINAL = 1;
    private static final int[] ORDINALS = new int[] {SCROLL_ORDINAL};
}
