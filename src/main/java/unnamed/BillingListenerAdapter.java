/*
 * Implements every BillingListener callback as a no-op, so a subclass overrides only what it
 * needs; any callback left alone, whether support check, purchase state change or restore
 * completion, is silently ignored.
 */
package unnamed;

import android.app.Activity;

import tiny.lib.billing.BillingListener;
import tiny.lib.billing.PurchaseState;

/**
 * BillingListener that does nothing; getActivity() is the activity it was made with.
 */
public class BillingListenerAdapter implements BillingListener {

    private final Activity activity;

    public BillingListenerAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void onSupportChecked(boolean supported) {
    }

    @Override
    public void onPurchaseStateChanged(String productId, PurchaseState state, boolean satisfied) {
    }

    @Override
    public void onRestoreDone() {
    }
}
