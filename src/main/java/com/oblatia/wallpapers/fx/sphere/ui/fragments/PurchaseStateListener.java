/*
 * Listens for purchase state changes for a detail fragment and refreshes its purchase row only
 * when a change reports no success. Successful changes are ignored here.
 */
package com.oblatia.wallpapers.fx.sphere.ui.fragments;

import tiny.lib.billing.PurchaseState;

import unnamed.BillingListenerAdapter;

final class PurchaseStateListener extends BillingListenerAdapter {

    final PackDetailFragment host;

    PurchaseStateListener(PackDetailFragment host) {
        super(null);
        this.host = host;
    }

    @Override
    public final void onPurchaseStateChanged(String purchaseKey, PurchaseState purchaseState, boolean success) {
        if (!success) {
            host.updatePurchaseVisibility();
        }
    }
}
