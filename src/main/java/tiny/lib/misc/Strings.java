/*
 * Formats a string resource with args through the registered application Context.
 */
package tiny.lib.misc;

/**
 * Formats string resources.
 */
public final class Strings {

    private Strings() {}

    public static String format(int resId, Object... args) {
        return Registry.context().getString(resId, args);
    }
}
