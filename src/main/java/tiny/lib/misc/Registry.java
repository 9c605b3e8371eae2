package tiny.lib.misc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tiny.lib.misc.utils.ReflectUtils;

/**
 * The one process-wide registry behind AppContext, App, LibContext, Globals, LibUtils,
 * ClassResolver and ContextUtils: the application Context, instances, class aliases and lazy
 * implementation bindings. A lookup of something unregistered gives null and never throws.
 */
final class Registry {

    static volatile Context context;
    private static volatile Handler mainHandler;

    private static final Map instances = new ConcurrentHashMap();
    private static final Map aliases = new ConcurrentHashMap();
    private static final Map bindings = new ConcurrentHashMap();

    private Registry() {}

    static Context context() {
        return context;
    }

    static void setContext(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    static Handler mainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /** A Class value registers an alias, anything else an instance. */
    static void register(Class key, Object value) {
        if (value instanceof Class) {
            aliases.put(key, value);
        } else if (value != null) {
            instances.put(key, value);
        }
    }

    static void bind(Class key, Class impl) {
        bindings.put(key, impl);
    }

    /** Instance, then lazy binding (created once and kept), then alias; else null. */
    static Object lookup(Class key) {
        Object found = instances.get(key);
        if (found != null) {
            return found;
        }
        Class impl = (Class) bindings.get(key);
        if (impl != null) {
            synchronized (Registry.class) {
                found = instances.get(key);
                if (found == null) {
                    found = newInstance(impl);
                    if (found != null) {
                        instances.put(key, found);
                    }
                }
            }
            return found;
        }
        return aliases.get(key);
    }

    static Class resolve(Class key) {
        Class alias = (Class) aliases.get(key);
        return alias != null ? alias : key;
    }

    /** A fresh instance of the implementation bound to key, through its no-arg constructor. */
    static Object create(Class key) {
        Class impl = (Class) bindings.get(key);
        return newInstance(impl != null ? impl : resolve(key));
    }

    private static Object newInstance(Class impl) {
        try {
            return ReflectUtils.of(impl).newInstance();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
