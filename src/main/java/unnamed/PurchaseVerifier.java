/*
 * Turns the store's signed purchase JSON into Purchase records only after two checks pass: an RSA
 * signature over the exact signed text, and a nonce that Nonces issued and still holds. Any
 * failure, whether a failed check or a thrown exception, yields null rather than a partial list.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import tiny.lib.billing.KeyProvider;
import tiny.lib.misc.AppContext;

/**
 * Checks the store's signed purchase data: a SHA1withRSA signature by the app's public key
 * (KeyProvider.getKeyString(), Base64) and a nonce this app is still waiting for.
 */
public final class PurchaseVerifier {

    private PurchaseVerifier() {}

    /** The purchases in signedData, or null when anything fails to check. */
    public static ArrayList<Purchase> verifyPurchase(String signedData, String signature) {
        try {
            KeyProvider keys = (KeyProvider) AppContext.getComponent(KeyProvider.class);
            // The key text is decoded from Base64 as an X.509 public key and rebuilt as an RSA key
            // on each call.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(keys.getKeyString(), Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signature covers the UTF-8 bytes of signedData as received, so the text must not
            // be reformatted before this check.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
                Log2.warn("purchase signature does not match");
                return null;
            }

            JSONObject data = new JSONObject(signedData);
            // getLong throws when nonce is absent, and the catch below turns that into null.
            long nonce = data.getLong("nonce");
            if (!Nonces.isKnown(nonce)) {
                Log2.warn("purchase with unknown nonce");
                return null;
            }
            // Once the nonce is removed, the same signed data fails a second time, because isKnown
            // then returns false.
            Nonces.remove(nonce);

            ArrayList<Purchase> purchases = new ArrayList<Purchase>();
            // optJSONArray gives null when orders is missing, so the loop runs zero times and an
            // empty list is returned.
            JSONArray orders = data.optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                Purchase purchase = new Purchase();
                purchase.notificationId = order.optString("notificationId", null);
                purchase.orderId = order.optString("orderId", null);
                // productId, purchaseState and purchaseTime are required, so one missing field
                // rejects the whole batch; the other ids default to null.
                purchase.productId = order.getString("productId");
                // The state is stored as its index in text, for example 0 becomes "0", which
                // Purchase.getPurchaseState parses back.
                purchase.purchaseState = String.valueOf(order.getInt("purchaseState"));
                purchase.purchaseTime = order.getLong("purchaseTime");
                purchase.developerPayload = order.optString("developerPayload", null);
                purchases.add(purchase);
            }
            return purchases;
        } catch (Exception e) {
            Log2.warn("purchase rejected", e);
            return null;
        }
    }
}
