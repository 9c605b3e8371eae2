package tiny.lib.billing;

import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the store's billing service. runRequest() sends it at once when the service is
 * bound, else queues it and binds; a request the store gave an id waits in pendingRequestsById
 * for its RESPONSE_CODE.
 */
abstract class BillingRequest {

    final BillingService billingService;
    private final int startId;
    private final int lastStartId;

    BillingRequest(BillingService billingService, int startId, int lastStartId) {
        this.billingService = billingService;
        this.startId = startId;
        this.lastStartId = lastStartId;
    }

    public int getStartId() {
        return startId;
    }

    public int getLastStartId() {
        return lastStartId;
    }

    /** Runs now, or queues and binds; false when it neither ran nor could bind. */
    public boolean runRequest() {
        if (runIfConnected()) {
            return true;
        }
        BillingService.pendingRequests.add(this);
        if (billingService.bindToMarketService()) {
            return true;
        }
        BillingService.pendingRequests.remove(this);
        return false;
    }

    /** Sends the request when the service is bound; false when it isn't or the call failed. */
    public boolean runIfConnected() {
        if (BillingService.marketBillingService == null) {
            return false;
        }
        try {
            long requestId = run();
            if (requestId >= 0) {
                BillingService.pendingRequestsById.put(requestId, this);
            }
            return true;
        } catch (RemoteException e) {
            onRemoteError(e);
        }
        return false;
    }

    void responseCodeReceived(ResponseCode code) {
        onResponseCode(code);
    }

    /** The call did not reach the service: drop the connection so the next run binds again. */
    protected void onRemoteError(RemoteException e) {
        Log.w("tinyBilling.req", "remote billing service crashed", e);
        BillingService.resetMarketBillingService();
    }

    /** The store's asynchronous answer to this request. */
    protected void onResponseCode(ResponseCode code) {
    }

    /** Sends the request; returns the store's request id or Consts.INVALID_REQUEST_ID. */
    protected abstract long run() throws RemoteException;
}
