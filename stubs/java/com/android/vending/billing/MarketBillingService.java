package com.android.vending.billing;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the store's billing service (in-app billing v2), declared in this app's manifest
 * and bound with the action com.android.vending.billing.MarketBillingService.BIND. It answers
 * unpaid: billing is supported, a restore ends with nothing owned, a purchase is answered
 * "item unavailable", and it never sends a purchase. Each request that gets a request id is also
 * answered later by a RESPONSE_CODE broadcast to the asking package, as the store does.
 */
public class MarketBillingService extends Service {

    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;

    private static final AtomicLong requestIds = new AtomicLong();

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final IMarketBillingService.Stub binder = new IMarketBillingService.Stub() {
        @Override
        public Bundle sendBillingRequest(Bundle request) {
            String method = request.getString("BILLING_REQUEST");
            Bundle response = new Bundle();
            if ("CHECK_BILLING_SUPPORTED".equals(method)) {
                response.putInt("RESPONSE_CODE", RESULT_OK);
                return response;
            }
            int code = "REQUEST_PURCHASE".equals(method) ? RESULT_ITEM_UNAVAILABLE : RESULT_OK;
            long requestId = requestIds.incrementAndGet();
            response.putInt("RESPONSE_CODE", code);
            response.putLong("REQUEST_ID", requestId);
            answerLater(request.getString("PACKAGE_NAME"), requestId, code);
            return response;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Sends the asynchronous RESPONSE_CODE once the caller has recorded the request id. */
    private void answerLater(final String packageName, final long requestId, final int code) {
        final Context context = getApplicationContext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent answer = new Intent("com.android.vending.billing.RESPONSE_CODE");
                answer.setPackage(packageName);
                answer.putExtra("request_id", requestId);
                answer.putExtra("response_code", code);
                context.sendBroadcast(answer);
            }
        });
    }
}
