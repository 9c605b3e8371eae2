package unnamed;

import com.oblatia.wallpapers.utils.Orientation;

/**
 * The renderer's view of the GL host it draws in (a GL thread or a GLSurfaceView). RendererHost
 * and RendererCallbacks are the same role under the engine's and the dream's names.
 */
public interface GlRenderHost {

    boolean isPreview();

    /** The width to render for the scale and orientation. */
    int computeWidth(float scale, Orientation orientation);

    int computeHeight();

    /** Leaves continuous drawing, unless the host's render mode is RenderMode.CONTINUOUS. */
    void suspendContinuousRendering(int reason);

    void requestRender();

    /** One of the RenderMode values. */
    void setRenderMode(int renderMode);

    /** Runs the task on the GL thread. */
    void queueEvent(Runnable task);

    void performHapticFeedback(int feedbackConstant);
}
