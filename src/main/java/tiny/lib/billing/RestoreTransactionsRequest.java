/*
 * Sends a RESTORE_TRANSACTIONS request tagged with a freshly generated nonce and returns the
 * request id from the reply. A remote error removes that nonce again. When ResponseRelay does not
 * accept the response code, the request is retried.
 */
package tiny.lib.billing;

import android.os.Bundle;
import android.os.RemoteException;

import unnamed.Nonces;

public final class RestoreTransactionsRequest extends BaseRequest {
	
    final BillingService service;
    
    /** The nonce generated for this request. */
    long nonce;

    public RestoreTransactionsRequest(BillingService service, int startId) {
        super(service, -1, startId);
        this.service = service;
    }
    
    @Override
    protected final long run() throws RemoteException {
    	// Each run generates a new nonce, so a retry sends a different one from the failed
    	// attempt.
    	nonce = Nonces.generate();
    	Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);

        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        logResponseCode("restoreTransactions", response);
        return response.getLong("REQUEST_ID", Consts.INVALID_REQUEST_ID);
    }

    @Override
    protected final void onRemoteError(RemoteException e) {
        super.onRemoteError(e);
        Nonces.remove(nonce);
    }
    
    @Override
    protected final void onResponseCode(ResponseCode responseCode) {
    	if (!ResponseRelay.dispatchRestoreResponse(responseCode)) {
    		retry();
    	}
    }
    
}
