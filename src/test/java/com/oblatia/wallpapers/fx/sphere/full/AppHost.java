package com.oblatia.wallpapers.fx.sphere.full;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import tiny.lib.billing.KeyProvider;
import tiny.lib.misc.Globals;
import unnamed.Nonces;

/**
 * Test-only host for the store and licence flows: it does the device's part that Robolectric
 * leaves out. It binds the manifest's BIND action to the local store stand-in, and runs every
 * started service (one live instance per class, as Android keeps it) while the main looper works.
 * pay() is the store reporting a purchase, which only test code can make.
 */
public final class AppHost {

    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class, ServiceController> services = new HashMap<Class, ServiceController>();
    private int startId;

    /**
     * Test code only: the store reports productId bought, signed with a key only the test has
     * (registered as the app's KeyProvider until the next test's MyApp registers its own).
     */
    public static void pay(String productId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        final String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        Globals.register(KeyProvider.class, new KeyProvider() {
            public byte[] getKeyBytes() { return new byte[20]; }
            public String getKeyString() { return publicKey; }
        });
        String data = "{\"nonce\":" + Nonces.generate() + ",\"orders\":[{\"notificationId\":\"n." + productId
                + "\",\"orderId\":\"o." + productId + "\",\"productId\":\"" + productId
                + "\",\"purchaseState\":0,\"purchaseTime\":1000}]}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName())
                .putExtra("inapp_signed_data", data)
                .putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.DEFAULT)));
    }

    public AppHost() {
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage(app.getPackageName());
        IBinder store = Robolectric.buildService(MarketBillingService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MarketBillingService.class), store);
    }

    /** Runs main-thread tasks and started services until done holds (at most 5 s). */
    public void runUntil(BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        boolean finished;
        do {
            finished = done.getAsBoolean();
            for (int i = 0; i < 200 && !shadowMainLooper().isIdle(); i++) {
                shadowMainLooper().runOneTask();
            }
            for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
                start(started);
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        } while (!finished);
    }

    private void start(Intent intent) throws Exception {
        if (intent.getComponent() == null) {
            return; // a binding, which Robolectric lists too; the store binding is mapped above
        }
        Class cls = Class.forName(intent.getComponent().getClassName());
        ServiceController service = services.get(cls);
        if (service == null) {
            service = Robolectric.buildService(cls, intent).create();
            services.put(cls, service);
        }
        service.withIntent(intent).startCommand(0, ++startId);
    }
}
