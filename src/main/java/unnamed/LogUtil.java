package unnamed;

/**
 * A second name for the application's logger; {@link Log2} does the work.
 */
public final class LogUtil {

    private LogUtil() {}

    public static void debug(String fmt, Object... args) {
        Log2.debug(fmt, args);
    }

    public static void info(String fmt, Object... args) {
        Log2.info(fmt, args);
    }

    public static void warn(String fmt, Object... args) {
        Log2.warn(fmt, args);
    }
}
