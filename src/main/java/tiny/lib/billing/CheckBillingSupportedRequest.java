/*
 * Sends a CHECK_BILLING_SUPPORTED request to the bound billing service and reads the answer
 * straight from the synchronous response bundle. It then hands the relay whether that answer was
 * RESULT_OK, along with the item type.
 */
package tiny.lib.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the store whether billing of an item type is supported; the answer comes back at once.
 */
final class CheckBillingSupportedRequest extends BaseRequest {

    final String itemType;

    CheckBillingSupportedRequest(BillingService service, int startId, String itemType) {
        super(service, startId);
        this.itemType = itemType;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        if (itemType != null) {
            request.putString("ITEM_TYPE", itemType);
        }
        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        logResponseCode("checkBillingSupported", response);
        // A response without RESPONSE_CODE falls back to RESULT_ERROR's ordinal rather than to
        // success.
        int code = response.getInt("RESPONSE_CODE", ResponseCode.RESULT_ERROR.ordinal());
        ResponseRelay.dispatchSupportChecked(ResponseCode.fromIndex(code) == ResponseCode.RESULT_OK, itemType);
        // Returning -1 keeps runIfConnected from filing this request in pendingRequestsById, since
        // its answer is already handled here.
        return Consts.INVALID_REQUEST_ID;
    }
}
