package unnamed;

/**
 * WallpaperWindowSurfaceFactory under the name a GL engine given none uses.
 */
public class DefaultWindowSurfaceFactory extends WallpaperWindowSurfaceFactory {
}
