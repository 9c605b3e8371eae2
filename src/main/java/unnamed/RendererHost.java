package unnamed;

import com.oblatia.wallpapers.utils.Orientation;

/**
 * The renderer's GL host under the wallpaper engine's names (see GlRenderHost).
 */
public interface RendererHost {

    boolean isPreview();

    int getOffsetStep(float scale, Orientation orientation);

    int getWallpaperHeight();

    void setRenderIntervalMs(int ms);

    void requestRender();

    /** One of the VisibilityMode values. */
    void setVisibilityMode(int mode);

    void onPageIdle(int page);

    void queueEvent(Runnable task);
}
