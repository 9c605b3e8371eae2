package com.oblatia.wallpapers.base;

/**
 * Interpolator made for the tip banner's fades.
 */
final class TipInterpolator {

    final TipBannerController controller;

    TipInterpolator(TipBannerController controller) {
        this.controller = controller;
    }
}
