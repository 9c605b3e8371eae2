package unnamed;

import android.app.Activity;

/**
 * BillingListener adapter that reports onBillingReady() once restored purchases are known.
 */
public class BillingObserver extends BillingListenerAdapter {

    public BillingObserver(Activity activity) {
        super(activity);
    }

    @Override
    public void onRestoreDone() {
        onBillingReady();
    }

    /** Purchases have been restored. */
    public void onBillingReady() {
    }
}
