/*
 * Sends a CONFIRM_NOTIFICATIONS request with the given notification ids to the market billing
 * service and returns the request id from the reply, or Consts.INVALID_REQUEST_ID when the reply
 * carries none.
 */
package tiny.lib.billing;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsRequest extends BaseRequest {
	final BillingService service;
    final String[] notificationIds;

    public ConfirmNotificationsRequest(BillingService service, int startId, String[] notificationIds) {
        super(service, startId);
        this.service = service;
        this.notificationIds = notificationIds;
    }

    @Override
    protected final long run() throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        request.putStringArray("NOTIFY_IDS", notificationIds);

        Bundle response = BillingService.marketBillingService.sendBillingRequest(request);
        logResponseCode("confirmNotifications", response);
        return response.getLong("REQUEST_ID", Consts.INVALID_REQUEST_ID);
    }
}
