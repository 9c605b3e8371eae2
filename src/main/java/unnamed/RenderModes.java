/*
 * Re-exports two RenderMode values; WHEN_DIRTY has no alias here.
 */
package unnamed;

/**
 * Second name for RenderMode.
 */
public final class RenderModes {

    private RenderModes() {}

    public static final int CONTINUOUS = RenderMode.CONTINUOUS;
    public static final int DEBUG = RenderMode.DEBUG;
}
