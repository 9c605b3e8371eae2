package com.oblatia.preference;

import tiny.lib.billing.PurchaseState;

import unnamed.BillingListenerBase;

/**
 * Unlocks a PremiumCheckboxPreference when its product, or one of its optional
 * products, is purchased; disables it when the store has no in-app billing.
 */
final class PremiumBillingListener extends BillingListenerBase {
    final PremiumCheckboxPreference preference;

    PremiumBillingListener(PremiumCheckboxPreference preference) {
        super(null);
        this.preference = preference;
    }

    @Override
    public final void onPurchaseStateChanged(String productId, PurchaseState state, boolean force) {
        if (state == PurchaseState.PURCHASED && productId != null
                && (productId.equals(preference.productId) || preference.optProductIds.contains(productId))) {
            preference.setBillingBypassed(true);
        }
    }

    @Override
    public final void onSupportChecked(boolean supported) {
        if (!supported) {
            preference.setEnabled(false);
        }
    }
}
