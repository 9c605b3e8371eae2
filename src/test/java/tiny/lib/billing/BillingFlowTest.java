package tiny.lib.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.oblatia.wallpapers.fx.sphere.full.AppHost;

import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tiny.lib.misc.Globals;
import unnamed.BillingListenerAdapter;
import unnamed.Nonces;
import unnamed.Purchase;

/** Billing through BillingService, its receiver and the local store stand-in (J19, store side of J12/J17/J18). */
@RunWith(RobolectricTestRunner.class)
public class BillingFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Heard heard = new Heard();
    private AppHost host;

    @Before
    public void startFresh() throws Exception {
        host = new AppHost();
        // a new process: no connection, no queued request, a new manager without a saved restore
        BillingService.resetMarketBillingService();
        BillingService.pendingRequests.clear();
        BillingService.pendingRequestsById.clear();
        BillingManager.INSTANCE = newManager();
        BillingManager.addObserver(heard);
    }

    @Test
    public void supportCheckAndRestoreLeaveNothingOwnedAndAPurchaseEndsUnavailable() throws Exception {
        assertNull(BillingManager.isInAppSupported());
        host.runUntil(BillingManager::isRestored);
        assertEquals(Boolean.TRUE, BillingManager.isInAppSupported());
        assertFalse(BillingManager.hasPendingPurchase());
        assertEquals(Arrays.asList("supported true"), heard.events);

        Tap tap = new Tap(BillingManager.INSTANCE.observer);
        ResponseRelay.setHandler(tap);
        BillingManager.requestPurchase("sku.premium");
        host.runUntil(() -> tap.answer != null);
        assertEquals("sku.premium", tap.item);
        assertEquals(ResponseCode.RESULT_ITEM_UNAVAILABLE, tap.answer);
        assertFalse(BillingManager.isPurchased("sku.premium"));
        assertEquals(1, heard.events.size());
    }

    @Test
    public void purchaseSignedWithTheAppKeyIsVerifiedStoredAndReplayedNextStart() throws Exception {
        // only test code holds a private key, so only it can make the store paid
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        final String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        Globals.register(KeyProvider.class, new KeyProvider() {
            public byte[] getKeyBytes() { return new byte[20]; }
            public String getKeyString() { return publicKey; }
        });
        BillingManager.INSTANCE = newManager();
        BillingManager.addObserver(heard);
        BillingManager.isInAppSupported();
        host.runUntil(BillingManager::isRestored);

        String forged = order("sku.free", "order.0");
        deliver(forged.replace("sku.free", "sku.forged"), sign(keys, forged));
        String paid = order("sku.pack", "order.1");
        deliver(paid, sign(keys, paid));
        host.runUntil(() -> heard.events.contains("sku.pack PURCHASED"));
        assertTrue(BillingManager.isPurchased("sku.pack"));
        assertFalse(BillingManager.isPurchased("sku.forged") || BillingManager.isPurchased("sku.free"));

        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("purchase.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = db.rawQuery("SELECT _id, productId, state FROM history", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        assertEquals("order.1", BillingManager.INSTANCE.obfuscator.unobfuscate(row.getString(0)));
        assertEquals("sku.pack", BillingManager.INSTANCE.obfuscator.unobfuscate(row.getString(1)));
        assertEquals("0", row.getString(2));
        db.close();

        BillingManager.INSTANCE = newManager();
        Heard next = new Heard();
        BillingManager.addObserver(next);
        host.runUntil(() -> next.events.contains("restored"));
        assertEquals(Arrays.asList("sku.pack PURCHASED", "restored"), next.events);
        assertTrue(BillingManager.isRestored() && BillingManager.isPurchased("sku.pack"));
    }

    private static BillingManager newManager() throws Exception {
        Constructor<BillingManager> ctor = BillingManager.class.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    /** The store's signed data for one purchase, answering an outstanding nonce. */
    private static String order(String productId, String orderId) {
        return "{\"nonce\":" + Nonces.generate() + ",\"orders\":[{\"notificationId\":\"n." + orderId
                + "\",\"orderId\":\"" + orderId + "\",\"productId\":\"" + productId
                + "\",\"purchaseState\":0,\"purchaseTime\":1000}]}";
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signer.sign(), Base64.DEFAULT);
    }

    /** The store's PURCHASE_STATE_CHANGED broadcast. */
    private void deliver(String data, String signature) {
        Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName());
        changed.putExtra("inapp_signed_data", data);
        changed.putExtra("inapp_signature", signature);
        app.sendBroadcast(changed);
    }

    /** A billing listener that writes down what it hears. */
    static final class Heard extends BillingListenerAdapter {
        final List<String> events = new ArrayList<String>();

        Heard() {
            super(null);
        }

        @Override
        public void onSupportChecked(boolean supported) {
            events.add("supported " + supported);
        }

        @Override
        public void onPurchaseStateChanged(String productId, PurchaseState state, boolean satisfied) {
            events.add(productId + " " + state);
        }

        @Override
        public void onRestoreDone() {
            events.add("restored");
        }
    }

    /** Sits on the relay, notes the answer to a purchase request, and passes everything on. */
    static final class Tap extends IntentLauncherBase {
        final BillingObserver app;
        volatile String item;
        volatile ResponseCode answer;

        Tap(BillingObserver app) {
            this.app = app;
        }

        @Override
        protected Activity getActivity() {
            return null;
        }

        @Override
        public boolean onSupportChecked(boolean supported, String type) {
            return app.onSupportChecked(supported, type);
        }

        @Override
        public void onPurchaseUpdated(Purchase purchase) {
            app.onPurchaseUpdated(purchase);
        }

        @Override
        public boolean onRestoreResponse(ResponseCode code) {
            return app.onRestoreResponse(code);
        }

        @Override
        public void onResponse(PurchaseRequest request, ResponseCode code) {
            item = request.productId;
            answer = code;
            app.onResponse(request, code);
        }
    }
}
