package unnamed;

/**
 * WallpaperWindowSurfaceFactory under the name the dream's GLSurfaceView uses.
 */
public class EglWindowSurfaceFactory extends WallpaperWindowSurfaceFactory {
}
