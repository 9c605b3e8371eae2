/*
 * Billing helper bound to the settings activity: once billing is ready it asks the activity to
 * refresh purchases.
 */
package com.oblatia.wallpapers.base;

import android.app.Activity;

import tiny.lib.billing.PurchaseState;
import unnamed.BillingHelper;

final class BillingListener extends BillingHelper {

    final WallpaperSettingActivity activity;

    BillingListener(WallpaperSettingActivity activity, Activity base) {
        // The base activity goes to the helper, separately from the settings activity kept for
        // callbacks.
        super(base);
        this.activity = activity;
    }

    @Override
    public final void onBillingReady() {
        activity.refreshPurchases();
    }

    @Override
    public final void onPurchaseResult(String productId, PurchaseState state, boolean success) {
        // Purchase results are not handled here.
    }

}
