package unnamed;

import com.oblatia.wallpapers.utils.Orientation;

/**
 * The renderer's GL host under the dream's names (see GlRenderHost).
 */
public interface RendererCallbacks {

    boolean isPreview();

    int getDesiredWidth(float scale, Orientation orientation);

    int getDesiredHeight();

    void stopContinuousRendering(int reason);

    void requestRender();

    /** One of the RenderMode values. */
    void setRenderMode(int renderMode);

    void queueEvent(Runnable task);

    void performHapticFeedback(int feedbackConstant);
}
