package tiny.lib.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.util.Log;

import java.lang.reflect.Method;

import tiny.lib.misc.AppContext;
import tiny.lib.misc.app.ActivityTracker;

import unnamed.Log2;
import unnamed.Purchase;

abstract class IntentLauncherBase {

	protected abstract Activity getActivity();

	/**
	 * Called with the state of billing support for the given type. Returns
	 * false while a restore of transactions is still pending.
	 */
	public abstract boolean onSupportChecked(boolean supported, String supportType);

	public abstract void onPurchaseUpdated(Purchase purchase);

	/** 
	 * Called with the result of a restore transactions request
	 * @return notify or not
	 */
	public abstract boolean onRestoreResponse(ResponseCode code);

	public abstract void onResponse(PurchaseRequest request, ResponseCode code);

	private static final Class[] startIntentSenderArgs = new Class[] { IntentSender.class, Intent.class, int.class, int.class, int.class };

	/**
	 * Returns null when the method can't be looked up, so the caller falls back to
	 * PendingIntent.send.
	 */
	private static Method findStartIntentSender(Activity activity) {
		try {
			// Activity.startIntentSender is looked up reflectively
			return activity.getClass().getMethod("startIntentSender", startIntentSenderArgs);
		} catch (SecurityException e) {
			return null;
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/** Brings up Buy screen */
	public final void startPurchaseIntent(PendingIntent pendingIntent, Intent intent) {
		// Tries getActivity first, then the tracked current activity. With neither, no purchase
		// screen is shown and only a warning is logged.
		Activity activity = getActivity();
		if (activity == null) {
			activity = ActivityTracker.getCurrentActivity();
			if (activity == null) {
				Log2.warning(AppContext.getContext(), "onPurchaseIntent without Activity");
				return;
			}
		}
		Method startIntentSender = findStartIntentSender(activity);
		if (startIntentSender != null) {
			// Fill-in intent, then flagsMask, flagsValues and extraFlags, all 0.
			final Object[] args = new Object[] { pendingIntent.getIntentSender(), intent, Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) };

			try {
				startIntentSender.invoke(activity, args);
			} catch (Exception e) {
				Log.e("tinyBilling.observer", "error starting activity", e);
			}
		} else {
			try {
				pendingIntent.send(activity, 0, intent);
			} catch (PendingIntent.CanceledException e) {
				Log.e("tinyBilling.observer", "error starting activity", e);
			}
		}
	}

}
