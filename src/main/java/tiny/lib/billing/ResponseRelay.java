package tiny.lib.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import unnamed.Purchase;

final class ResponseRelay {

    /**
     * While no handler is set, every dispatch is dropped and the boolean dispatches return false.
     */
    private static IntentLauncherBase handler;

    static synchronized void setHandler(IntentLauncherBase h) {
        handler = h;
    }

    static boolean dispatchBoolean(boolean recv, String signed) {
        return (handler != null) ? handler.onSupportChecked(recv, signed) : false;
    }

    /**
     * Without a handler the purchase intent is never started; it is only logged when debug is on.
     */
    static void dispatchIntent(PendingIntent i, Intent fi) {
        if (handler == null) {
            if (BillingManager.debug) Log.d("tinyBilling.rhandler", "UI is not running");
        } else {
            handler.startPurchaseIntent(i, fi);
        }
    }

    static void dispatchResult(Purchase purchase) {
        if (handler != null) {
            handler.onPurchaseUpdated(purchase);
        }
    }

    static void dispatchPair(PurchaseRequest verification, ResponseCode code) {
        if (handler != null) {
            handler.onResponse(verification, code);
        }
    }

    static boolean dispatchQuery(ResponseCode state) {
        return (handler != null) ? handler.onRestoreResponse(state) : false;
    }
}
