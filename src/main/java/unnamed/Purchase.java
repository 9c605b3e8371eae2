package unnamed;

import tiny.lib.billing.PurchaseState;

/**
 * One purchase record, as the store reports it and the purchase history stores it. The state is
 * the state's index as text.
 */
public class Purchase {

    public String orderId;
    public String productId;
    public String developerPayload;
    public String notificationId;
    public String purchaseState;
    public long purchaseTime;

    public Purchase() {
    }

    /** A field-wise copy. */
    public Purchase copy() {
        Purchase copy = new Purchase();
        copy.orderId = orderId;
        copy.productId = productId;
        copy.developerPayload = developerPayload;
        copy.notificationId = notificationId;
        copy.purchaseState = purchaseState;
        copy.purchaseTime = purchaseTime;
        return copy;
    }

    /** The state; text that is no index gives CANCELED. */
    public PurchaseState getPurchaseState() {
        try {
            return PurchaseState.fromIndex(Integer.parseInt(purchaseState));
        } catch (NumberFormatException e) {
            return PurchaseState.CANCELED;
        }
    }
}
