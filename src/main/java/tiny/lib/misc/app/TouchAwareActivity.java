package tiny.lib.misc.app;

/**
 * An activity that decides whether the wallpaper under it gets its touches.
 */
public interface TouchAwareActivity {
    boolean forwardsWallpaperTouches();
}
