/*
 * Lets the renderer drive a dream through GlRenderHost. Each method forwards to the wrapped
 * callbacks and keeps no state, unlike RendererHostAdapter, which tracks a render mode.
 */
package com.oblatia.wallpapers.base;

import com.oblatia.wallpapers.utils.Orientation;

import unnamed.GlRenderHost;
import unnamed.RendererCallbacks;

/**
 * A dream (RendererCallbacks) seen as the renderer's GlRenderHost: the same calls under other
 * names.
 */
final class RendererCallbacksAdapter implements GlRenderHost {
    private final RendererCallbacks callbacks;

    RendererCallbacksAdapter(RendererCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public boolean isPreview() {
        return callbacks.isPreview();
    }

    @Override
    public int computeWidth(float scale, Orientation orientation) {
        // The width query maps to the dream's desired width, with scale and orientation passed
        // through unchanged.
        return callbacks.getDesiredWidth(scale, orientation);
    }

    @Override
    public int computeHeight() {
        return callbacks.getDesiredHeight();
    }

    @Override
    public void suspendContinuousRendering(int reason) {
        // The reason is passed through as is, with no render-mode check here, so the dream decides
        // whether to stop.
        callbacks.stopContinuousRendering(reason);
    }

    @Override
    public void requestRender() {
        callbacks.requestRender();
    }

    @Override
    public void setRenderMode(int renderMode) {
        callbacks.setRenderMode(renderMode);
    }

    @Override
    public void queueEvent(Runnable task) {
        callbacks.queueEvent(task);
    }

    @Override
    public void performHapticFeedback(int feedbackConstant) {
        callbacks.performHapticFeedback(feedbackConstant);
    }
}
