package com.oblatia.egl.ui;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * A node of a UI drawn with OpenGL ES by a GLRootView (not an android.view.View): the root lays it
 * out on its own size, draws it on the GL thread and hands it touch events in its own coordinates.
 */
public class GLView {

    private GLRootView root;
    private final Rect bounds = new Rect();
    private boolean layoutRequested = true;

    public GLView() {
    }

    final void attachToRoot(GLRootView root) {
        this.root = root;
    }

    /** Draws the view again at the next frame. */
    public void invalidate() {
        GLRootView r = root;
        if (r != null) {
            r.requestRender();
        }
    }

    /** Lays the view out again, with onLayout called even if its bounds stay the same. */
    public void requestLayout() {
        layoutRequested = true;
        GLRootView r = root;
        if (r != null) {
            r.requestLayoutContentPane();
        }
    }

    final void layout(int left, int top, int right, int bottom) {
        boolean changed = bounds.left != left || bounds.top != top || bounds.right != right
                || bounds.bottom != bottom;
        if (changed || layoutRequested) {
            layoutRequested = false;
            bounds.set(left, top, right, bottom);
            onLayout(changed, left, top, right, bottom);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    final void render(GLCanvas canvas) {
        canvas.save(GLCanvas.SAVE_FLAG_ALL);
        canvas.translate(bounds.left, bounds.top);
        onDraw(canvas);
        canvas.restore();
    }

    protected void onDraw(GLCanvas canvas) {
    }

    final boolean dispatchTouchEvent(MotionEvent event) {
        event.offsetLocation(-bounds.left, -bounds.top);
        try {
            return onTouchEvent(event);
        } finally {
            event.offsetLocation(bounds.left, bounds.top);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
