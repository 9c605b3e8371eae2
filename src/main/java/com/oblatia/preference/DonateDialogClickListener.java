/*
 * Turns a click on a donation dialog item into a purchase request for the product at the same
 * index in the preference's productIds.
 */
package com.oblatia.preference;

import android.content.DialogInterface;

import tiny.lib.billing.BillingManager;

final class DonateDialogClickListener implements DialogInterface.OnClickListener {
    final DonatePreference preference;

    DonateDialogClickListener(DonatePreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which must be a valid index into productIds; a value outside the array throws.
        BillingManager.requestPurchase(preference.productIds[which]);
    }
}
