/*
 * Adds nothing: the constructor only hands the activity to BillingListenerAdapter.
 */
package unnamed;

import android.app.Activity;

/**
 * Second name for BillingListenerAdapter.
 */
public class BillingListenerBase extends BillingListenerAdapter {

    public BillingListenerBase(Activity activity) {
        super(activity);
    }
}
