package tiny.lib.billing;

import android.app.Activity;

/**
 * Obtains billing result.
 * 
 */
public interface BillingListener {

	/** Get activity */
	Activity getActivity();

	/**
	 * Called with the state of in-app billing support.
	 */
	public void onSupportChecked(boolean supported);

	/** Called with purchase state change */
	public void onPurchaseStateChanged(String productId, PurchaseState state, boolean satisfied);

	/** Called to indicate that restore operation is complete */
	public void onRestoreDone();

}
