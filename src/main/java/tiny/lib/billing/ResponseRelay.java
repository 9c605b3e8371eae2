/*
 * Forwards billing events to one static IntentLauncherBase handler registered through setHandler.
 * Each dispatch method calls the matching handler callback when a handler is set and otherwise
 * drops the event; the two boolean methods then return false.
 */
package tiny.lib.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import unnamed.Purchase;

final class ResponseRelay {

    /**
     * Null means no handler is registered, and passing null to setHandler clears it.
     */
    private static IntentLauncherBase handler;

    static synchronized void setHandler(IntentLauncherBase h) {
        handler = h;
    }

    static boolean dispatchSupportChecked(boolean supported, String itemType) {
        return (handler != null) ? handler.onSupportChecked(supported, itemType) : false;
    }

    static void dispatchIntent(PendingIntent pendingIntent, Intent intent) {
        // Without a handler the purchase intent is not started; it is only logged when
        // BillingManager.debug is set.
        if (handler == null) {
            if (BillingManager.debug) Log.d("tinyBilling.rhandler", "UI is not running");
        } else {
            handler.startPurchaseIntent(pendingIntent, intent);
        }
    }

    static void dispatchResult(Purchase purchase) {
        if (handler != null) {
            handler.onPurchaseUpdated(purchase);
        }
    }

    static void dispatchResponse(PurchaseRequest request, ResponseCode code) {
        if (handler != null) {
            handler.onResponse(request, code);
        }
    }

    static boolean dispatchRestoreResponse(ResponseCode code) {
        return (handler != null) ? handler.onRestoreResponse(code) : false;
    }
}
