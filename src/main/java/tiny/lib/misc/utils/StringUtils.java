package tiny.lib.misc.utils;

/**
 * Null-safe string helpers. areEqual, equal and isEqual are one comparison under three names.
 */
public final class StringUtils {

    private StringUtils() {}

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** True when both are null or both hold the same text. */
    public static boolean areEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(String a, String b) {
        return areEqual(a, b);
    }

    public static boolean isEqual(String a, String b) {
        return areEqual(a, b);
    }

    /** True when s holds a character other than whitespace. */
    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
