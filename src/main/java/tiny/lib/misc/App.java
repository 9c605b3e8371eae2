package tiny.lib.misc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

/**
 * Static access to the application for library code, over the same registry as AppContext.
 */
public final class App {

    private App() {}

    public static Context getContext() {
        return Registry.context();
    }

    /** A handler on the main thread. */
    public static Handler getHandler() {
        return Registry.mainHandler();
    }

    public static Object getService(String name) {
        return getContext().getSystemService(name);
    }

    public static Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    /** A new instance of the implementation registered for cls (LibUtils.registerImplementation). */
    public static Object createInstance(Class cls) {
        return Registry.create(cls);
    }

    public static ComponentName startService(Intent intent) {
        return getContext().startService(intent);
    }
}
