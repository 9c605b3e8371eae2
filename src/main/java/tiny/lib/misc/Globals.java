package tiny.lib.misc;

/**
 * Registration of the application's services and class mappings.
 */
public final class Globals {

    private Globals() {}

    /** A Class value maps cls to that class; any other value is the instance served for cls. */
    public static void register(Class cls, Object value) {
        Registry.register(cls, value);
    }

    public static String getString(int resId) {
        return Registry.context().getString(resId);
    }
}
