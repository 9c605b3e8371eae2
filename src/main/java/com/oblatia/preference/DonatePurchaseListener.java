/*
 * Reacts to billing purchase-state changes by thanking the user when one of the donation
 * preference's products has just been bought. The thanks is shown as a dialog when a context can
 * be found and the dialog opens; otherwise the same message is shown as a toast.
 */
package com.oblatia.preference;

import android.content.Context;
import android.content.DialogInterface;

import com.pelmetix.lib.preference.PreferenceTraversal;
import com.pelmetix.lib.utils.ToastUtils;

import tiny.lib.billing.BillingManager;
import tiny.lib.billing.PurchaseState;
import tiny.lib.misc.app.BaseDialog;

import unnamed.BillingListenerBase;
import unnamed.StringIds;

final class DonatePurchaseListener extends BillingListenerBase {
    final DonatePreference preference;

    DonatePurchaseListener(DonatePreference preference) {
        super(null);
        this.preference = preference;
    }

    @Override
    public final void onPurchaseStateChanged(String s, PurchaseState purchaseState, boolean force) {
        boolean purchased = false;
        // Forced notifications and states other than PURCHASED never count, so only a non-forced
        // purchase of a listed product leads to the thanks.
        if (!force && purchaseState == PurchaseState.PURCHASED) {
            // The loop stops at the first product id equal to s; purchased stays false if none
            // match.
            for (String productId : preference.productIds) {
                purchased = productId.equals(s);
                if (purchased) {
                    break;
                }
            }
        }
        if (purchased) {
            boolean result = true;
            // The preference's own context comes first; the billing manager's activity is used
            // only when that is null.
            Context context = PreferenceTraversal.getContext(preference);
            if (context == null) {
                context = BillingManager.getActivity();
            }
            if (context != null) {
                try {
                    BaseDialog dialog = new BaseDialog(context);
                    dialog.setTitle(StringIds.donateThanksTitle);
                    dialog.setMessage(context.getString(StringIds.donateThanksMessage));
                    dialog.setButtonResource(DialogInterface.BUTTON_POSITIVE, android.R.string.ok);
                    dialog.show();
                } catch (Exception e) {
                    // Any exception while building or showing the dialog falls back to the toast
                    // below.
                    result = false;
                }
            } else {
                result = false;
            }
            if (!result) {
                ToastUtils.showResource(StringIds.donateThanksMessage);
            }
        }
    }
}
