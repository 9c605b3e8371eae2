/*
 * Holds process-wide billing state in one eagerly built instance: purchase counts per product,
 * restore and support flags, and weakly held listeners. The constructor derives keys from the
 * device, the Android ID, the package name and the app's signing signatures. If the saved restore
 * marker matches, it replays the encoded purchase history into the counts on a background thread.
 * Static queries such as isPurchased read those counts. recordPurchase is fed both by that replay
 * and by BillingObserver's purchase updates, and the two paths serialize on the
 * PurchaseHistoryStore class lock.
 */
package tiny.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.utils.ByteEncoder;
import tiny.lib.misc.utils.StringUtils;

import unnamed.DeviceId;
import unnamed.Obfuscator;
import unnamed.Purchase;
import unnamed.ValidationException;

public class BillingManager {
	public static boolean debug = false;

	/** Caches product ids by resource id */
	private static SparseArray stringCache = new SparseArray(100);

	/** Observer */
	final BillingObserver observer;

	/** Weak refs to listeners */
	final ConcurrentLinkedQueue observers;

	/** Signature to calculate key for encryption */
	private Signature[] signatures;
	/** Purchase counts per product id */
	final HashMap purchaseCounts;

	/** Obfuscator */
	final Obfuscator obfuscator;

	/** Key for restored transactions */
	final String userKey;

	/** Has a restore been saved for this device? */
	volatile boolean restorePending;

	/** Are we restored? */
	volatile boolean restored;

	/** Has a transactions restore been requested? */
	volatile boolean supportChecked;

	/** If support has been checked, what is it? */
	volatile Boolean inAppSupported, subsSupported;

	/** Has support been requested? */
	volatile boolean inAppRequested, subsRequested;

	/** Singleton instance */
	static BillingManager INSTANCE = new BillingManager();

	/** Private constructor for singleton */
	private BillingManager() {
		Context context = AppContext.getContext();
        // Key bytes come from the registered KeyProvider component, which must be available when
        // the class is first initialized, because the static INSTANCE initializer runs this
        // constructor.
        byte[] salt = ((KeyProvider) AppContext.getComponent(KeyProvider.class)).getKeyBytes();

        // The device key mixes device id, Android ID and package name and then goes through
        // signKey, so the key of the helper built from it changes whenever any of these or the
        // signing signatures change.
        String deviceId = DeviceId.get(context) + getAndroidId() + context.getPackageName();
        this.obfuscator = new Obfuscator(salt, signKey(deviceId));

        this.purchaseCounts = new HashMap(100);
        // userKey leaves out DeviceId, so it depends only on Android ID, package name and
        // signatures; it is the value BillingObserver saves as the restore marker.
        this.userKey = signKey(getAndroidId() + AppContext.getPackageName());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(AppContext.getContext());
        // A marker equal to userKey allows a replay of history; a marker saved under another key
        // wipes the history, under the same class lock that the history writers take.
        if (prefs.contains("tiny.billing.restored")) {
        	if (userKey.equals(prefs.getString("tiny.billing.restored", null)))
        		this.restorePending = true;
        	else {
        		synchronized (PurchaseHistoryStore.class) {
        			PurchaseHistoryStore store = new PurchaseHistoryStore();
        			store.clear();
        			store.close();
            	}
        	}
        }

        // Listeners and the relay handler exist before the replay thread starts, since
        // restoreFromHistory notifies through observer.
        this.observers = new ConcurrentLinkedQueue();
        this.observer = new BillingObserver(this);
        ResponseRelay.setHandler(observer);

        // Replay runs off the constructing thread because it queries the store, so isPurchased can
        // report false until it has finished.
        if (this.restorePending)
        	new Thread(new Runnable() {
				@Override
				public void run() {
					BillingManager.this.restoreFromHistory();
				}
        	}).start();
	}

	/** Return true if in app transactions supported; null if not yet confirmed */
	public static Boolean isInAppSupported() {
		// Three-state answer: a cached result is returned, otherwise one support check is sent and
		// null is returned until BillingObserver.onSupportChecked stores the answer.
		Boolean supported = INSTANCE.inAppSupported;
		if (supported == null) {
			if (!INSTANCE.inAppRequested) {
				INSTANCE.inAppRequested = true;
				BillingService.checkBillingSupport("inapp");
			}
		} else {
			return supported;
		}
		return null;
	}

	/** Returns current activity */
	public static Activity getActivity() {
		return INSTANCE.observer.getActivity();
	}

	/** Add an observer */
	public static void addObserver(BillingListener observer) {
		if (observer == null)
			return;

		// The scan under the lock also prunes cleared references, and a listener already present,
		// compared by identity, is not added a second time.
		synchronized (INSTANCE.observers) {
			WeakReference o;
			Iterator i = INSTANCE.observers.iterator();
			while (i.hasNext()) {
				o = ((WeakReference) i.next());
				Object ref = o.get();
				if (ref == null)
					i.remove();
				else if (ref == observer)
					return;
			}

			INSTANCE.observers.add(new WeakReference(observer));
		}
	}

	/** Removes an observer */
	public static void removeObserver(BillingListener observer) {
		if (observer == null)
			return;

		boolean empty;
		synchronized (INSTANCE.observers) {
			// The queue holds weak references, so match on the referent
			Iterator i = INSTANCE.observers.iterator();
			while (i.hasNext()) {
				if (((WeakReference) i.next()).get() == observer)
					i.remove();
			}
			// Emptiness is read inside the lock but the unbind happens outside it, once no
			// listener reference remains.
			empty = INSTANCE.observers.isEmpty();
		}

		if (empty)
			BillingService.unbindIfNeeded();
	}

	/** Check if SKU is purchased */
	public static boolean isPurchased(String SKU) {
		AppContext.getComponent(BillingMarker.class); // Requires billing component
		BillingManager manager = INSTANCE;

		int count;
		if (StringUtils.isEmpty(SKU)) {
			count = 0;
		} else {
			Integer purchased = (Integer) manager.purchaseCounts.get(SKU);
			count = purchased == null ? 0 : purchased;
		}

		return count > 0;
	}

	/** Check by product id */
	public static boolean isPurchasedById(int id) {
		// A resource id is resolved through AppContext only on its first use and then served from
		// stringCache.
		String _SKU = (String) stringCache.get(id);
		if (_SKU == null) {
			_SKU = AppContext.getString(id);
			stringCache.append(id, _SKU);
		}

		return isPurchased(_SKU);
	}

	/** Check if there's any uncanceled SKU */
	public static boolean hasPendingPurchase() {
		// True if any product has a positive count; canceled products are removed in
		// recordPurchase, so they never count here.
		for (Integer c : (Collection<Integer>) INSTANCE.purchaseCounts.values()) {
			if ((c != null) && (c > 0)) {
				return true;
			}
		}
		return false;
	}

	/** Request purchase */
	public static void requestPurchase(String SKU) {
		AppContext.getComponent(BillingMarker.class); // Requires billing component
		BillingService.requestPurchase(SKU, "inapp");
	}

	/** Check if Restored */
	public static boolean isRestored() {
		return INSTANCE.restored;
	}

	/**
	 * Counts non-canceled purchase events per product: two PURCHASED events for one product give
	 * 2, and a later CANCELED event removes the product entirely. REFUNDED is counted like
	 * PURCHASED. Null purchases and empty product ids are ignored. Both callers shown hold the
	 * PurchaseHistoryStore class lock.
	 */
	void recordPurchase(Purchase purchase) {
		if ((purchase != null) && !StringUtils.isEmpty(purchase.productId)) {
			if (purchase.getPurchaseState() == PurchaseState.CANCELED) {
				this.purchaseCounts.remove(purchase.productId);
			} else {
				Integer cnt = (Integer) this.purchaseCounts.get(purchase.productId);
				if (cnt == null) {
					this.purchaseCounts.put(purchase.productId, 1);
				} else {
					this.purchaseCounts.put(purchase.productId, cnt + 1);
				}
			}
		}
	}

	/** Restore purchases */
	private void restoreFromHistory() {
		ArrayList<Purchase> purchases = new ArrayList();

		synchronized (PurchaseHistoryStore.class) {// Sync with background task that updates history
			PurchaseHistoryStore store = new PurchaseHistoryStore();

			boolean dropHistory = false;
			// Rows are decoded one at a time in store order; decryptPurchase returns null when a
			// field fails validation.
			Cursor cursor = store.queryAll();
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Purchase purchase = PurchaseHistoryStore.cursorToPurchase(cursor);
					purchase = decryptPurchase(purchase);
					// One row that fails to decode or has no order id stops the replay and
					// discards the whole history, along with the counts already built from it.
					if ((purchase == null) || StringUtils.isEmpty(purchase.orderId)) {
						// Hack purchase
						dropHistory = true;
						break;
					}
					recordPurchase(purchase);
					purchases.add(purchase);
				}
				cursor.close();
			}

			if (dropHistory) {
				store.clear();

				// Reset counts and restored state
				this.purchaseCounts.clear();
				this.restorePending = false;

				// Returns before restored is set, so listeners receive no notification on this
				// path.
				return;
			}

			store.close(); // Return control to background sync 
		}

		// Set only after every row has loaded cleanly.
		this.restored = true;

		for (Purchase purchase : purchases) {
			// With notifyObservers true, notifyPurchase sends no per-purchase onRestoreDone; the
			// single onRestoreDone comes from notifyListenersReset below.
			observer.notifyPurchase(purchase, true, this.supportChecked);
		}

		// Listeners hear onRestoreDone only when at least one purchase was replayed.
		if (purchases.size() > 0)
			observer.notifyListenersReset();
	}

	/** Creates signature key */
	private synchronized String signKey(String key) {
		// XORs the signing-certificate bytes cyclically over the UTF-8 key and encodes the result
		// with ByteEncoder. For a 3-byte key and one 5-byte signature, key positions 0, 1, 2, 0, 1
		// take signature bytes 0 to 4. A null key is treated as empty.
		if (key == null)
			key = "";
		// Signatures are looked up once and cached; a failed lookup leaves the field null, so a
		// later call tries again.
		if (this.signatures == null) {
			try {
				PackageManager pm = AppContext.getPackageManager();
				PackageInfo packageInfo = pm.getPackageInfo(AppContext.getPackageName(), PackageManager.GET_SIGNATURES); // Just our signature
				this.signatures = packageInfo.signatures;
			} catch (Exception e) {
				// Does nothing
			}
		}
		// Without signatures, or if the mixing throws, the key is returned unchanged.
		if ((this.signatures != null) && (this.signatures.length > 0)) {
			try {
				byte[] b = key.getBytes("UTF8");
				int i = 0;
				for (Signature sig : this.signatures) {
					byte[] sigBytes = sig.toByteArray();
					for (byte sigByte : sigBytes) {
						// The array index on the left is evaluated before i++ runs on the right,
						// so b[i] becomes itself XOR the signature byte; i then advances and wraps
						// at b.length.
						b[i] = (byte) (sigByte ^ b[i++]);
						i %= b.length;
					}
				}

				key = ByteEncoder.encode(b);
			} catch (Exception e) {
				// Does nothing
			}
		}

		return key;
	}

	/** Encrypt purchase fields */
	Purchase encryptPurchase(Purchase purchase) {
		// The encoded fields are written to the object returned by copy(); the argument's fields
		// are only read.
		Purchase encPurchase = purchase.copy();
		encPurchase.orderId = this.obfuscator.obfuscate(purchase.orderId);
		encPurchase.productId = this.obfuscator.obfuscate(purchase.productId);
		encPurchase.developerPayload = this.obfuscator.obfuscate(purchase.developerPayload);
		encPurchase.notificationId = this.obfuscator.obfuscate(purchase.notificationId);

		return encPurchase;
	}

	/** Decrypt purchase fields */
	private Purchase decryptPurchase(Purchase encPurchase) {
		// A ValidationException on any one field makes the whole result null, which
		// restoreFromHistory treats as a reason to discard the history.
		Purchase decPurchase;
		try {
			decPurchase = encPurchase.copy();
			decPurchase.orderId = this.obfuscator.unobfuscate(encPurchase.orderId);
			decPurchase.productId = this.obfuscator.unobfuscate(encPurchase.productId);
			decPurchase.developerPayload = this.obfuscator.unobfuscate(encPurchase.developerPayload);
			decPurchase.notificationId = this.obfuscator.unobfuscate(encPurchase.notificationId);
		} catch (ValidationException e) {
			decPurchase = null;
		}

		return decPurchase;
	}

	/** Returns Android ID */
	private static String getAndroidId() {
		return Settings.Secure.getString(AppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
