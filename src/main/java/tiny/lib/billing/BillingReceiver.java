package tiny.lib.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the store's broadcasts to BillingService: IN_APP_NOTIFY becomes GET_PURCHASE_INFORMATION
 * for its notification id; RESPONSE_CODE and PURCHASE_STATE_CHANGED go on with their extras.
 */
public class BillingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Intent command;
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            command = BillingService.createIntent("GET_PURCHASE_INFORMATION");
            command.putExtra("notification_id", intent.getStringExtra("notification_id"));
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)
                || "com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            command = BillingService.createIntent(action);
            command.putExtras(intent);
        } else {
            return;
        }
        context.startService(command);
    }
}
