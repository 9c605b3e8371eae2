/*
 * Billing observer owned by AppConfig. On any purchase state change it reads again whether a
 * purchase is pending, stores the answer in the owner's premium field, and sends the
 * config-changed event when the stored value differs from before, including a change from null.
 */
package com.oblatia.wallpapers.utils;

import tiny.lib.billing.BillingManager;
import tiny.lib.billing.PurchaseState;

import unnamed.BillingObserver;

final class BillingStateListener extends BillingObserver {
    final AppConfig owner;

    BillingStateListener(final AppConfig appConfig) {
        super(null);
        this.owner = appConfig;
    }

    @Override
    public final void onPurchaseStateChanged(String str, PurchaseState purchaseState, boolean z) {
        Boolean prevValue = owner.premium;
        owner.premium = BillingManager.hasPendingPurchase();
        if (prevValue != owner.premium)
            AppConfig.notifyChanged();
    }
}
