package tiny.lib.billing;

import android.os.Bundle;
import android.os.RemoteException;

import unnamed.Nonces;

/**
 * Asks the store for the purchases behind notification ids; they arrive signed in a
 * PURCHASE_STATE_CHANGED broadcast carrying this request's nonce.
 */
final class GetPurchaseInformationRequest extends BaseRequest {

    final String[] notifyIds;

    /** The nonce generated for this request. */
    long nonce;

    GetPurchaseInformationRequest(BillingService service, int startId, String[] notifyIds) {
        super(service, startId);
        this.notifyIds = notifyIds;
    }

    @Override
    protected long run() throws RemoteException {
        nonce = Nonces.generate();
        Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        logResponseCode("getPurchaseInformation", response);
        return response.getLong("REQUEST_ID", Consts.INVALID_REQUEST_ID);
    }

    @Override
    protected void onRemoteError(RemoteException e) {
        super.onRemoteError(e);
        Nonces.remove(nonce);
    }
}
