package com.oblatia.wallpapers.base;

/**
 * Told when the tip banner is clicked.
 */
public interface TipBannerListener {
    void onTipClicked();
}
