/*
 * Library-side access to the application Context held in the registry. Each call reads it at call
 * time, so it works only after the Context is set, as ExApplication.onCreate does.
 */
package tiny.lib.misc;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The application Context as library code sees it; the same backing as AppContext.
 */
public final class LibContext {

    private LibContext() {}

    public static Context getContext() {
        return Registry.context();
    }

    public static PackageManager getPackageManager() {
        return getContext().getPackageManager();
    }

    public static String getPackageName() {
        return getContext().getPackageName();
    }

    public static String getString(int resId, Object... args) {
        // The args fill the resource's format specifiers, as in Context.getString(int, Object...).
        return getContext().getString(resId, args);
    }

    public static Object getProperty(String key, Object def) {
        // Reads the registered ConfigStore; def comes back when none is registered.
        return AppContext.getConfigValue(key, def);
    }
}
