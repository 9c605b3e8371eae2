package tiny.lib.misc;

/**
 * Library wiring: implementation bindings and preference key names.
 */
public final class LibUtils {

    private LibUtils() {}

    public static void registerImplementation(Class cls, Class impl) {
        Registry.bind(cls, impl);
    }

    /** The text of a key string resource, as stored in SharedPreferences. */
    public static String keyName(int keyRes) {
        return Registry.context().getString(keyRes);
    }
}
