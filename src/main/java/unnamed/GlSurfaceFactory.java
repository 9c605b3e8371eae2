package unnamed;

/**
 * WallpaperWindowSurfaceFactory under the name the test screen's GLSurfaceView uses.
 */
public class GlSurfaceFactory extends WallpaperWindowSurfaceFactory {
}
