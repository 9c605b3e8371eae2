/*
 * Receives billing callbacks as the handler registered on ResponseRelay and turns them into
 * BillingManager state changes and listener calls. A supported check starts a single transaction
 * restore. Purchase updates are counted and saved to the history store on a worker thread.
 * Listener calls are posted to a main-thread Handler, and each pass over the manager's weak
 * listener queue drops references whose listener is gone.
 */
package tiny.lib.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.app.ActivityTracker;
import tiny.lib.misc.utils.Threads;

import unnamed.Purchase;

final class BillingObserver extends IntentLauncherBase {
	/**
	 * When assertions are enabled for BillingManager, getActivity throws instead of returning
	 * null.
	 */
	private final static boolean assertionsOff = !(BillingManager.class.desiredAssertionStatus());

	/** post-handler for main thread */
	private Handler handler;

	final BillingManager owner;

	public BillingObserver(BillingManager manager) {
		this.handler = new Handler(AppContext.getMainLooper());
		this.owner = manager;
	}

	/** Cleans up dead listeners on a request response */
	@Override
	public final void onResponse(final PurchaseRequest request, final ResponseCode code) {
		// Listeners are not told about individual request responses; the post only prunes cleared
		// references on the main thread.
		handler.post(new Runnable() {
			@Override
			public final void run() {
				Iterator i = owner.observers.iterator();
				while (i.hasNext()) {
					if (((WeakReference) i.next()).get() != null) {
						// Listeners are not notified of request responses
					} else {
						i.remove();
					}
				}
			}
		});
	}

	/** Notify observers of support check */
	@Override
	public final boolean onSupportChecked(final boolean supported, String supportType) {
		// If support is confirmed and no replayed history is pending, the first such call starts
		// restoreTransactions, later calls are skipped through supportChecked, and the result is
		// false. An unsupported result, or pending history, gives true.
		boolean result = true;

		if (supported && !owner.restorePending) {
			if (!BillingManager.INSTANCE.supportChecked) {
				BillingManager.INSTANCE.supportChecked = true; // Avoid multiple transactions restore
				BillingService.restoreTransactions();
			}
			result = false;
			// Do not call back until restore of purchases will been complete
		}

		// Store support state
		if ("inapp".equals(supportType)) {
			// Once stored, this answer is what isInAppSupported returns; listeners then receive
			// onSupportChecked on the main thread.
			owner.inAppSupported = supported;
			owner.inAppRequested = false;
			handler.post(new Runnable() {
				@Override
				public final void run() {
					Iterator i = owner.observers.iterator();
					while (i.hasNext()) {
						BillingListener obs = (BillingListener) ((WeakReference) i.next()).get();
						if (obs != null) {
							obs.onSupportChecked(supported);
						} else {
							i.remove();
						}
					}
				}
			});
		} else if ("subs".equals(supportType)) {
			// Subscription support is stored, but no listener callback is made.
			owner.subsSupported = supported;
			owner.subsRequested = false;
			handler.post(new Runnable() {
				@Override
				public final void run() {
					Iterator i = owner.observers.iterator();
					while (i.hasNext()) {
						if (((WeakReference) i.next()).get() != null) {
							// Listeners are not notified of subscription support
						} else {
							i.remove();
						}
					}
				}
			});
		}

		return result;
	}

	@Override
	protected final Activity getActivity() {
		// Try registered observers' activity, just returns. Clean dead observes
		synchronized (owner.observers) {
			Activity activity = null;
			Iterator i = owner.observers.iterator();
			// Stops at the first live listener that returns an activity; listeners returning null
			// are skipped, and cleared references met on the way are removed.
			for (Object o = null; (activity == null) && (i.hasNext());) {
				o = ((WeakReference) i.next()).get();
				if (o != null) {
					activity = ((BillingListener) o).getActivity();
				} else {
					i.remove();
				}
			}
			if (activity != null)
				return activity;
		}

		// Fall back to the current activity
		Activity activity = ActivityTracker.getCurrentActivity();
		if (!assertionsOff && (activity == null))
			throw new AssertionError();

		return activity;
	}

	@Override
	public final void onPurchaseUpdated(final Purchase purchase) {
		// Captured before the async work: a purchase update is marked satisfied only while a
		// restore request is in flight and the manager is not yet restored.
		final boolean notifyObservers = owner.supportChecked && !owner.restored;

		final boolean supportChecked = owner.supportChecked;

		Threads.execute(new Runnable() {
			@Override
			public void run() {
				// Counting and saving take the lock that restoreFromHistory holds, so a live
				// update and a replay do not interleave.
				synchronized (PurchaseHistoryStore.class) { // Sync with history restore
					owner.recordPurchase(purchase);
	
					// Purchases are stored encrypted
					Purchase encPurchase = owner.encryptPurchase(purchase);
					PurchaseHistoryStore store = new PurchaseHistoryStore();
					store.save(encPurchase);
					store.close();
				}

				notifyPurchase(purchase, notifyObservers, supportChecked);
			}
		});
	}

	public final void notifyPurchase(final Purchase purchase, final boolean notifyObservers, final boolean supportChecked) {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				// onRestoreDone goes out per purchase only when both flags are false; after a
				// successful restore, supportChecked is false and restored is true, so every later
				// update triggers it.
				PurchaseState state = purchase.getPurchaseState();

				Iterator i = owner.observers.iterator();
				while (i.hasNext()) {
					final BillingListener obs = (BillingListener) ((WeakReference) i.next()).get();
					if (obs != null) {
						obs.onPurchaseStateChanged(purchase.productId, state, notifyObservers);
						if (!notifyObservers && !supportChecked) {
							obs.onRestoreDone();
						}
					} else {
						i.remove();
					}
				}
			}
		});
	}

	@Override
	public boolean onRestoreResponse(ResponseCode code) {
		// A failed restore clears supportChecked, so the next supported check starts another
		// restore.
		if (code != ResponseCode.RESULT_OK) {
			owner.supportChecked = false;
		} else {
			// Persist restore state
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext()).edit();
			editor.putString("tiny.billing.restored", owner.userKey);
			editor.commit();

			owner.restorePending = true;
			owner.restored = true;
			// Resetting supportChecked makes later purchase updates go out unsatisfied, each
			// followed by onRestoreDone.
			owner.supportChecked = false;

			// Clean dead observers
			handler.post(new Runnable() {
				@Override
				public final void run() {
					Iterator i = owner.observers.iterator();
					while (i.hasNext()) {
						if (((WeakReference) i.next()).get() == null) {
							i.remove();
						}
					}
				}
			});
		}
		return true;
	}

	/** Notifies listeners that purchases were restored from history */
	public final void notifyListenersReset() {
		handler.post(new Runnable() {
			@Override
			public final void run() {
				Iterator i = owner.observers.iterator();
				while (i.hasNext()) {
					BillingListener obs = (BillingListener) ((WeakReference) i.next()).get();
					if (obs != null) {
						obs.onRestoreDone();
					} else {
						i.remove();
					}
				}
			}
		});
	}

}
