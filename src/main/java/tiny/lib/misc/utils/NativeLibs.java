package tiny.lib.misc.utils;

import unnamed.Log2;

/**
 * Loads native libraries.
 */
public final class NativeLibs {

    private NativeLibs() {}

    /** Loads lib<name>.so; false (logged) when it can't be loaded. */
    public static boolean load(String name) {
        try {
            System.loadLibrary(name);
            return true;
        } catch (UnsatisfiedLinkError e) {
            Log2.error("can't load %s", name, e);
            return false;
        }
    }
}
