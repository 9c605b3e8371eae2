package com.oblatia.wallpapers.fx.sphere.full;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.MarketBillingService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;

import stubs.PackServer;
import stubs.WeatherServer;
import tiny.lib.billing.KeyProvider;
import tiny.lib.misc.Globals;
import tiny.lib.misc.utils.EventBus;
import tiny.lib.misc.utils.EventListener;
import tiny.lib.misc.utils.PrefsConfigStore;
import unnamed.Nonces;

/**
 * Test-only host: it does the device's part that Robolectric leaves out. As a rule it starts each
 * test in a new process: Robolectric makes a new MyApp per test but keeps one set of statics, so
 * the singletons a process makes once are made afresh. It binds the manifest's BIND action to the
 * local store stand-in, and runs every started service (one live instance per class, as Android
 * keeps it) while the main looper works. pay() is the store reporting a purchase, which only test
 * code can make.
 */
public final class AppHost extends ExternalResource {

    private static KeyPair keys;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class, ServiceController> services = new HashMap<Class, ServiceController>();
    private int startId;

    /** Test code only: the store reports productId bought, signed with a key only the test has. */
    public static void pay(String productId) throws Exception {
        report(productId, productId);
    }

    /**
     * The store's purchase report for productId, signed as one for signedId (another id: forged),
     * with a key the app takes as the store's (registered as its KeyProvider until the next
     * test's MyApp registers its own).
     */
    public static void report(String productId, String signedId) throws Exception {
        if (keys == null) {
            keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        }
        final String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT);
        Globals.register(KeyProvider.class, new KeyProvider() {
            public byte[] getKeyBytes() { return new byte[20]; }
            public String getKeyString() { return publicKey; }
        });
        String data = "{\"nonce\":" + Nonces.generate() + ",\"orders\":[{\"notificationId\":\"n." + signedId
                + "\",\"orderId\":\"o." + signedId + "\",\"productId\":\"" + signedId
                + "\",\"purchaseState\":0,\"purchaseTime\":1000}]}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes(StandardCharsets.UTF_8));
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName())
                .putExtra("inapp_signed_data", data.replace(signedId, productId))
                .putExtra("inapp_signature", Base64.encodeToString(signer.sign(), Base64.DEFAULT)));
    }

    /** Starts the stand-in servers (once) and points the app's settings at them, as the host does. */
    public static void useServers() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(PrefsConfigStore.NAME, Context.MODE_PRIVATE).edit()
                .putString("PACK_SERVER_URL", PackServer.shared().getBaseUrl())
                .putString("WEATHER_BASE_URL", WeatherServer.shared().getBaseUrl()).commit();
    }

    /**
     * The settings screen, opened as the launcher opens it. Its frames come as the clock advances
     * (runUntil): an idle looper would run its tips' endless animation forever.
     */
    public static ActivityController<MySettings> openSettings() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MySettings.class).setup();
    }

    public AppHost() {
        Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage(app.getPackageName());
        IBinder store = Robolectric.buildService(MarketBillingService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, MarketBillingService.class), store);
    }

    @Override
    protected void before() throws Exception {
        newProcess();
    }

    /**
     * What a new process starts with: the singletons that keep the first application's settings
     * file, location manager, store connection, clock readings or sensors are made again (or
     * left to be made on first use).
     */
    public static void newProcess() throws Exception {
        set("com.oblatia.wallpapers.base.App", "utilsInstance", null);
        set("com.oblatia.wallpapers.base.SettingsManager", "instance", null);
        set("unnamed.LocationTracker", "instance", null);
        Object names = get("unnamed.GeocoderCache$GeocoderCacheHolder", "INSTANCE");
        field("unnamed.GeocoderCache", "database").set(names, null);
        ((Map) field("unnamed.GeocoderCache", "entries").get(names)).clear();
        ((Collection) field("unnamed.GeocoderCache", "accessOrder").get(names)).clear();
        String slideshow = "com.oblatia.wallpapers.utils.SlideshowManager";
        Object old = get("com.oblatia.wallpapers.utils.SharedInstanceHolder", "instance");
        for (String listener : new String[] {"mediaMountedListener", "loadingListener"}) {
            EventBus.unregister((EventListener) field(slideshow, listener).get(old));
        }
        set("com.oblatia.wallpapers.utils.SharedInstanceHolder", "instance", make(slideshow, (byte) 0));
        set("com.oblatia.wallpapers.base.HbWallpaperService", "activeEngines", 0);
        ((Map) get("com.oblatia.wallpapers.base.SensorController", "availableSensorCache")).clear();
        for (String f : new String[] {"provider", "instance", "currentWeather"}) {
            set("com.oblatia.weather.WeatherService", f, null);
        }
        set("com.oblatia.weather.WeatherService", "restored", false);
        set("com.oblatia.weather.WeatherService", "updating", false);
        set("com.oblatia.weather.WeatherService", "lastUpdateTime", 0L);
        ((Collection) get("com.oblatia.weather.WeatherService", "listeners")).clear();
        set("tiny.lib.license.AppLicenseChecker", "status", tiny.lib.license.LicenseStatus.UNDEFINED);
        set("tiny.lib.billing.BillingService", "marketBillingService", null);
        ((Collection) get("tiny.lib.billing.BillingService", "pendingRequests")).clear();
        ((Map) get("tiny.lib.billing.BillingService", "pendingRequestsById")).clear();
        set("tiny.lib.billing.BillingManager", "INSTANCE", make("tiny.lib.billing.BillingManager"));
    }

    public static Field field(String cls, String name) throws Exception {
        Field f = Class.forName(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    private static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    private static Object make(String cls, Object... args) throws Exception {
        for (Constructor c : Class.forName(cls).getDeclaredConstructors()) {
            if (c.getParameterCount() == args.length) {
                c.setAccessible(true);
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(cls);
    }

    /**
     * Runs the main looper a frame (16 ms of its clock) at a time, and the started services, until
     * done holds (a minute at most: a hang).
     */
    public void runUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        boolean finished;
        do {
            finished = done.call();
            shadowMainLooper().idleFor(Duration.ofMillis(16));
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
