package tiny.lib.billing;

import android.os.Bundle;
import android.util.Log;

/**
 * Billing request with the v2 request bundle, response logging and retry.
 */
abstract class BaseRequest extends BillingRequest {

    BaseRequest(BillingService service, int startId) {
        super(service, startId, startId);
    }

    BaseRequest(BillingService service, int startId, int lastStartId) {
        super(service, startId, lastStartId);
    }

    /** A request bundle for method: BILLING_REQUEST, API_VERSION and PACKAGE_NAME. */
    protected Bundle makeRequestBundle(String method) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", method);
        request.putInt("API_VERSION", 2);
        request.putString("PACKAGE_NAME", billingService.getPackageName());
        return request;
    }

    protected void logResponseCode(String method, Bundle response) {
        if (BillingManager.debug) {
            ResponseCode code = ResponseCode.fromIndex(response.getInt("RESPONSE_CODE"));
            Log.d("tinyBilling.req", method + " received " + code);
        }
    }

    /** Sends the request again. */
    protected void retry() {
        runRequest();
    }
}
