package tiny.lib.misc;

import android.content.ContentResolver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;

import tiny.lib.misc.utils.ConfigStore;

/**
 * Static access to the application Context and the registry.
 */
public final class AppContext {

    private AppContext() {}

    public static Context getContext() {
        return Registry.context();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static ContentResolver getContentResolver() {
        return getContext().getContentResolver();
    }

    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static Looper getMainLooper() {
        return Looper.getMainLooper();
    }

    /** A system service by name, as Context.getSystemService. */
    public static Object getService(String name) {
        return getContext().getSystemService(name);
    }

    /** A registered service: an instance, a lazily bound implementation or a class alias; else null. */
    public static Object getService(Class cls) {
        return Registry.lookup(cls);
    }

    public static Object getComponent(Class cls) {
        return Registry.lookup(cls);
    }

    public static void bind(Class cls, Class impl) {
        Registry.bind(cls, impl);
    }

    public static void bindInstance(Class cls, Object instance) {
        Registry.register(cls, instance);
    }

    /** A value from the bound ConfigStore, or def when it holds none. */
    public static Object getConfigValue(String key, Object def) {
        ConfigStore store = (ConfigStore) Registry.lookup(ConfigStore.class);
        return store == null ? def : store.get(key, def);
    }

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Sleeps a short while; an interrupt ends it early and stays set. */
    public static void waitBriefly() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static ComponentName startService(Intent intent) {
        return getContext().startService(intent);
    }

    public static void post(Runnable r) {
        Registry.mainHandler().post(r);
    }
}
