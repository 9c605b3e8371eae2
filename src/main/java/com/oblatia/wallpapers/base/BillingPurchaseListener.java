/*
 * Relays billing callbacks to the renderer: an unverified package resets the stored purchase, and
 * billing readiness makes the renderer refresh its purchase.
 */
package com.oblatia.wallpapers.base;

import tiny.lib.billing.PurchaseState;

import unnamed.BillingObserver;

final class BillingPurchaseListener extends BillingObserver {
    final WallpaperRenderer renderer;

    BillingPurchaseListener(WallpaperRenderer renderer) {
        super(null);
        this.renderer = renderer;
    }

    @Override
    public final void onPurchaseStateChanged(String productId, PurchaseState state, boolean packageVerified) {
        // The product id and purchase state are ignored; only the verification flag decides.
        if (!packageVerified) WallpaperRenderer.resetPurchase();
    }

    @Override
    public final void onBillingReady() {
        renderer.refreshPurchase();
    }
}
