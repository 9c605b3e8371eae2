package unnamed;

/**
 * How a renderer's host draws: continuously, only on request, or continuously with the frame rate
 * shown (debug).
 */
public final class RenderMode {

    private RenderMode() {}

    public static final int CONTINUOUS = 0;
    public static final int WHEN_DIRTY = 1;
    public static final int DEBUG = 2;
}
