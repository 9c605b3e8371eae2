package unnamed;

/**
 * How a wallpaper engine draws while visible: continuously, or only on request.
 */
public final class VisibilityMode {

    private VisibilityMode() {}

    public static final int CONTINUOUS = 0;
    public static final int ON_DEMAND = 1;
}
