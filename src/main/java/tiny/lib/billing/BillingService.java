package tiny.lib.billing;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import tiny.lib.misc.utils.IntentUtils;

import unnamed.Purchase;
import unnamed.PurchaseVerifier;
import unnamed.Log2;

/**
 * Receives billing commands as start intents and runs them against the bound Market billing
 * service. The connection and request queues are static and shared with the request classes.
 */
public class BillingService extends Service implements ServiceConnection {

    static IMarketBillingService marketBillingService = null;
    /**
     * pendingRequests waits for a connection and is drained in FIFO order. pendingRequestsById
     * holds requests waiting for their RESPONSE_CODE.
     */
    static LinkedList<BillingRequest> pendingRequests = new LinkedList<BillingRequest>();
    static HashMap<Long, BillingRequest> pendingRequestsById = new HashMap<Long, BillingRequest>();

    /**
     * Held weakly so the static field does not keep a destroyed service alive; onDestroy clears
     * it.
     */
    private static volatile WeakReference<BillingService> instance = null;

    static IMarketBillingService resetMarketBillingService() {
        marketBillingService = null;
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = new WeakReference<BillingService>(this);
        if(BillingManager.debug) {
            Log.i("tinyBilling.svc", "BillingService created");
        }
    }

    @Override
    public void onDestroy() {
        instance = null;
        marketBillingService = null;
        if(BillingManager.debug) {
            Log.i("tinyBilling.svc", "BillingService destoryed");
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * A null intent carries no command and is ignored.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        if(null == intent) {
            return;
        }

        String action = intent.getAction();
        if(BillingManager.debug) {
            Log.i("tinyBilling.svc", "handleCommand(" + action + ") startId=" + startId);
        }

        if("CONFIRM_NOTIFICATION".equals(action)) {
            confirmNotifications(startId, intent.getStringArrayExtra("notification_id"));
        }
        else if("GET_PURCHASE_INFORMATION".equals(action)) {
            // GET_PURCHASE_INFORMATION carries a single id, wrapped here into an array.
            final String[] notifyIds = {intent.getStringExtra("notification_id")};
            new GetPurchaseInformationRequest(BillingService.this, startId, notifyIds).runRequest();
        }
        else if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            handlePurchaseStateChanged(startId, signedData, signature);
        }
        else if("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing response_code counts as RESULT_ERROR. The id entry is removed even when no
            // request matches it.
            long requestId = intent.getLongExtra("request_id", Consts.INVALID_REQUEST_ID);
            int responseCodeIndex = intent.getIntExtra("response_code", ResponseCode.RESULT_ERROR.ordinal());
            ResponseCode responseCode = ResponseCode.fromIndex(responseCodeIndex);
            BillingRequest request = pendingRequestsById.get(requestId);
            if(null != request) {
                if(BillingManager.debug) {
                    Log.d("tinyBilling.svc", request.getClass().getSimpleName() + ": " + responseCode);
                }
                request.responseCodeReceived(responseCode);
            }
            pendingRequestsById.remove(requestId);
        }
        else if("CHECK_BILLING_SUPPORT".equals(action)) {
            new CheckBillingSupportedRequest(BillingService.this, startId, intent.getStringExtra("ITEM_TYPE")).runRequest();
        }
        else if("REQUEST_PURCHASE".equals(action)) {
            new PurchaseRequest(BillingService.this, intent.getStringExtra("ITEM_ID"), intent.getStringExtra("ITEM_TYPE"),
                    intent.getStringExtra("DEVELOPER_PAYLOAD")).runRequest();
        }
        else if("RESTORE_TRANSACTIONS".equals(action)) {
            new RestoreTransactionsRequest(BillingService.this, startId).runRequest();
        }
    }

    final boolean bindToMarketService() {
        try {
            if(BillingManager.debug) {
                Log.i("tinyBilling.svc", "binding to Market billing service");
            }
            // False is returned both when binding is refused and on a SecurityException. The
            // intent must name a package; the store stand-in (stubs/) is a service of this one.
            boolean bindResult = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage(getPackageName()), this, BIND_AUTO_CREATE);
            if(bindResult) {
                return true;
            }
            else {
                Log.e("tinyBilling.svc", "Could not bind to service.");
            }
        }
        catch(SecurityException e) {
            Log.e("tinyBilling.svc", "Security exception: " + e);
        }
        return false;
    }

    // Service command sending methods
    protected static void checkBillingSupport(String type) {
        Intent intent = createIntent("CHECK_BILLING_SUPPORT");
        intent.putExtra("ITEM_TYPE", type);
        tiny.lib.misc.AppContext.startService(intent);
    }

    protected static void requestPurchase(String itemId, String type) {
        Intent intent = createIntent("REQUEST_PURCHASE");
        intent.putExtra("ITEM_ID", itemId);
        intent.putExtra("ITEM_TYPE", type);
        // Purchases are always requested with a null developer payload.
        intent.putExtra("DEVELOPER_PAYLOAD", (String) null);
        tiny.lib.misc.AppContext.startService(intent);
    }

    protected static void restoreTransactions() {
        Intent intent = createIntent("RESTORE_TRANSACTIONS");
        tiny.lib.misc.AppContext.startService(intent);
    }

    private boolean confirmNotifications(int startId, String[] notifyIds) {
        return new ConfirmNotificationsRequest(BillingService.this, startId, notifyIds).runRequest();
    }

    private void handlePurchaseStateChanged(int startId, String signedData, String signature) {
        ArrayList<Purchase> purchases;
        purchases = PurchaseVerifier.verifyPurchase(signedData, signature);
        // Data that fails verification (null result) leads to no dispatch and no confirmation.
        if(purchases == null) {
            return;
        }

        ArrayList<String> notifyList = new ArrayList<String>();
        for(Purchase purch : purchases) {
            if(purch.notificationId != null) {
                notifyList.add(purch.notificationId);
            }
            ResponseRelay.dispatchResult(purch);
        }

        // Confirmation is sent only for purchases that carry a notification id, all in one
        // request.
        if(notifyList.isEmpty()) {
            return;
        }

        String[] notifyIds = notifyList.toArray(new String[notifyList.size()]);
        confirmNotifications(startId, notifyIds);
    }

    /**
     * Runs queued requests in order and removes each only after runIfConnected succeeds. On the
     * first failure it rebinds and leaves that request and the rest queued.
     */
    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        if(BillingManager.debug) {
            Log.d("tinyBilling.svc", "Billing service connected");
        }
        marketBillingService = IMarketBillingService.Stub.asInterface(service);
        int startId = -1;
        for(; ; ) {
            BillingRequest request = pendingRequests.peek();
            if(request == null) {
                break;
            }

            if(request.runIfConnected()) {
                pendingRequests.remove();
                // startId keeps the highest start id among requests run. stopSelfResult stops the
                // service only if no newer start has arrived since.
                if(startId < request.getStartId()) {
                    startId = request.getStartId();
                }
                if(startId < request.getLastStartId()) {
                    startId = request.getLastStartId();
                }
            }
            else {
                bindToMarketService();
                return;
            }
        }
        if(BillingManager.debug) {
            Log.i("tinyBilling.svc", "stopping service, startId: " + startId);
        }
        // If the queue was empty on connect, startId stays -1 and the service stays bound and
        // running.
        if(startId >= 0) {
            if(null != marketBillingService) {
                try {
                    unbindService(BillingService.this);
                }
                catch(Exception e) {
                }
                marketBillingService = null;
            }
            if(startId >= 0) {
                stopSelfResult(startId);
            }
        }
    }

    @Override public void onServiceDisconnected(ComponentName name) {
        Log.w("tinyBilling.svc", "Billing service disconnected");
        marketBillingService = null;
    }

    /**
     * Unbinds only when a live instance exists and a connection is held. The
     * IllegalArgumentException thrown when not bound is logged.
     */
    static void unbindIfNeeded() {
        WeakReference<BillingService> inst = instance;
        BillingService service = null == inst ? null : inst.get();
        if(BillingManager.debug) {
            Log.d("tinyBilling.svc", "unbind request");
        }
        try {
            if(null == service) {
                return;
            }
            if(null != marketBillingService) {
                service.unbindService(service);
            }
            if(BillingManager.debug) {
                Log.d("tinyBilling.svc", "service unbinded");
            }
        }
        catch(IllegalArgumentException ex) {
            Log2.info("unbind failed", ex);
        }
    }

    static Intent createIntent(String action) {
        Intent intent = IntentUtils.newIntent(BillingService.class);
        intent.setAction(action);
        return intent;
    }
}
