package com.oblatia.wallpapers.base;

import com.oblatia.wallpapers.utils.Orientation;

import unnamed.GlRenderHost;
import unnamed.RenderMode;
import unnamed.RendererHost;
import unnamed.VisibilityMode;

/**
 * A wallpaper engine (RendererHost) seen as the renderer's GlRenderHost. Like the other hosts it
 * keeps a render mode, and leaves continuous drawing only when that mode is not CONTINUOUS.
 */
final class RendererHostAdapter implements GlRenderHost {
    private final RendererHost host;
    private int renderMode = RenderMode.CONTINUOUS;

    RendererHostAdapter(RendererHost host) {
        this.host = host;
    }

    @Override
    public boolean isPreview() {
        return host.isPreview();
    }

    @Override
    public int computeWidth(float scale, Orientation orientation) {
        return host.getOffsetStep(scale, orientation);
    }

    @Override
    public int computeHeight() {
        return host.getWallpaperHeight();
    }

    @Override
    public void suspendContinuousRendering(int reason) {
        if (renderMode != RenderMode.CONTINUOUS) {
            host.setVisibilityMode(VisibilityMode.ON_DEMAND);
        }
    }

    @Override
    public void requestRender() {
        host.requestRender();
    }

    @Override
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (renderMode == RenderMode.CONTINUOUS) {
            host.setVisibilityMode(VisibilityMode.CONTINUOUS);
        }
    }

    @Override
    public void queueEvent(Runnable task) {
        host.queueEvent(task);
    }

    /** A wallpaper engine has no view to give feedback through. */
    @Override
    public void performHapticFeedback(int feedbackConstant) {
    }
}
