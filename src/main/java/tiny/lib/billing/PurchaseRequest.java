/*
 * Sends a REQUEST_PURCHASE for one item to the bound billing service and passes any
 * PURCHASE_INTENT it returns to the relay, paired with an empty Intent. It returns the store's
 * REQUEST_ID; when that id is non-negative, runIfConnected files the request in
 * pendingRequestsById, and the later RESPONSE_CODE reaches onResponseCode, which forwards it to
 * the relay together with this request.
 */
package tiny.lib.billing;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the store to buy an item. The store's buy screen intent goes to the UI through the relay,
 * and so does the store's answer to the request.
 */
final class PurchaseRequest extends BaseRequest {

    final String productId;
    final String itemType;
    final String developerPayload;

    PurchaseRequest(BillingService service, String itemId, String itemType, String developerPayload) {
        super(service, -1);
        this.productId = itemId;
        this.itemType = itemType;
        this.developerPayload = developerPayload;
    }

    @Override
    protected long run() throws RemoteException {
        Bundle request = makeRequestBundle("REQUEST_PURCHASE");
        request.putString("ITEM_ID", productId);
        request.putString("ITEM_TYPE", itemType);
        // A null payload leaves DEVELOPER_PAYLOAD out of the bundle entirely.
        if (developerPayload != null) {
            request.putString("DEVELOPER_PAYLOAD", developerPayload);
        }
        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        logResponseCode("requestPurchase", response);
        PendingIntent buyIntent = response.getParcelable("PURCHASE_INTENT");
        if (buyIntent != null) {
            ResponseRelay.dispatchIntent(buyIntent, new Intent());
        }
        // A missing REQUEST_ID gives -1, so the request is not filed by id and no RESPONSE_CODE
        // lookup can find it.
        return response.getLong("REQUEST_ID", Consts.INVALID_REQUEST_ID);
    }

    @Override
    protected void onResponseCode(ResponseCode code) {
        ResponseRelay.dispatchResponse(this, code);
    }
}
