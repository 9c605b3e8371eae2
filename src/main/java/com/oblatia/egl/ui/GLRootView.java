package com.oblatia.egl.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Hosts a GLView tree in a GLSurfaceView: an OpenGL ES 1.1 context on an RGBA8888 config with a
 * stencil buffer (the crop frame masks with it), rendered when dirty. The content pane is laid out
 * from this view's own layout and again from the surface size; touches go to it on the UI thread.
 * Layout, touches and drawing hold one lock, so the GL thread never draws a half-changed tree.
 */
public class GLRootView extends GLSurfaceView implements GLSurfaceView.Renderer {

    private final ReentrantLock renderLock = new ReentrantLock();

    private GLView contentPane;
    private GLCanvas canvas;
    private int width, height;
    private volatile boolean layoutPending;

    public GLRootView(Context context) {
        this(context, null);
    }

    public GLRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(1);
        setEGLConfigChooser(8, 8, 8, 8, 0, 8);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setContentPane(GLView view) {
        lockRenderThread();
        try {
            contentPane = view;
            view.attachToRoot(this);
            if (width > 0 && height > 0) {
                view.layout(0, 0, width, height);
            }
        } finally {
            unlockRenderThread();
        }
        requestRender();
    }

    /** Holds off the GL thread while the caller changes the tree outside a touch or layout. */
    public void lockRenderThread() {
        renderLock.lock();
    }

    public void unlockRenderThread() {
        renderLock.unlock();
    }

    void requestLayoutContentPane() {
        layoutPending = true;
        requestRender();
    }

    private void layoutContentPane(int w, int h) {
        width = w;
        height = h;
        layoutPending = false;
        if (contentPane != null && w > 0 && h > 0) {
            contentPane.layout(0, 0, w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        lockRenderThread();
        try {
            layoutContentPane(right - left, bottom - top);
        } finally {
            unlockRenderThread();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        lockRenderThread();
        try {
            return contentPane != null && contentPane.dispatchTouchEvent(event);
        } finally {
            unlockRenderThread();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        lockRenderThread();
        try {
            // a new context: textures of the old canvas are uploaded again
            canvas = new GLCanvas((GL11) gl);
        } finally {
            unlockRenderThread();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        lockRenderThread();
        try {
            canvas.setSize(w, h);
            layoutContentPane(w, h);
        } finally {
            unlockRenderThread();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        lockRenderThread();
        try {
            canvas.deleteRecycledTextures();
            if (layoutPending) {
                layoutContentPane(width, height);
            }
            if (contentPane != null) {
                contentPane.render(canvas);
            } else {
                canvas.clear();
            }
        } finally {
            unlockRenderThread();
        }
    }
}
