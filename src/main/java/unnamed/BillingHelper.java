/*
 * Subclasses implement only onPurchaseResult, which receives each purchase state change with its
 * arguments unchanged; onBillingReady and the other callbacks keep their inherited behaviour.
 */
package unnamed;

import android.app.Activity;

import tiny.lib.billing.PurchaseState;

/**
 * BillingObserver that hands each purchase state change to onPurchaseResult().
 */
public abstract class BillingHelper extends BillingObserver {

    public BillingHelper(Activity activity) {
        super(activity);
    }

    @Override
    public void onPurchaseStateChanged(String productId, PurchaseState state, boolean satisfied) {
        onPurchaseResult(productId, state, satisfied);
    }

    public abstract void onPurchaseResult(String productId, PurchaseState state, boolean satisfied);
}
