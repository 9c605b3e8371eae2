/*
 * Connects a wallpaper engine's lifecycle to a GlRenderThread. setRenderer fills in default EGL
 * factories where none were installed, then creates and starts the thread. The surface, size,
 * visibility and destroy callbacks forward to that thread. The factory setters must come before
 * setRenderer, which may run only once; ensureNotSet enforces both by throwing once the thread
 * exists. The surface and destroy callbacks use glThread with no null check, so setRenderer must
 * run before them.
 */
package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import unnamed.DefaultConfigChooser;
import unnamed.DefaultContextFactory;
import unnamed.DefaultWindowSurfaceFactory;

public class GlWallpaperEngine extends WallpaperService.Engine {

	GlRenderThread glThread;
	final GLWallpaperServiceBase base;
	private GLSurfaceView.EGLConfigChooser configChooser;
	private GLSurfaceView.EGLContextFactory contextFactory;
	private GLSurfaceView.EGLWindowSurfaceFactory windowSurfaceFactory;
	/**
	 * Both copied into the thread when setRenderer creates it.
	 */
	private long frameDelay = 10;
    /**
     * Added to frameDelay for the thread's wait after each frame; with the defaults that wait is
     * 10 ms.
     */
    private long renderInterval = 0;


	public GlWallpaperEngine(GLWallpaperServiceBase base) {
		// Engine is an inner class of WallpaperService, so the outer service instance is passed
		// explicitly.
		base.super();
		this.base = base;
    }

    @Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
	}

	@Override
	public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
		super.onSurfaceRedrawNeeded(holder);
	    if (glThread != null) {
		    glThread.requestRender();
	    }
	}

    protected final void setFrameDelay(long delay) {
        this.frameDelay = delay;
        if (glThread != null) {
            // Written without the thread's lock and without a wake-up; it takes effect from the
            // next successful frame.
            glThread.frameDelay = delay;
        }
    }

    protected final void setRenderInterval(long interval) {
        // Unchanged values are not written again.
        if (this.renderInterval != interval) {
            this.renderInterval = interval;
            if (glThread != null) {
                glThread.renderInterval = renderInterval;
            }
        }
    }

	@Override
	public void onVisibilityChanged(boolean visible) {
		if (visible) {
			// Both calls block until the render thread has applied the new pause state.
			resumeRendering();
		} else {
			pauseRendering();
		}
		super.onVisibilityChanged(visible);
	}

	@Override
	public void onDestroy() {
        // Blocks until the render thread has released EGL and finished.
        glThread.requestExitAndWait();
		super.onDestroy();
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		super.onSurfaceChanged(holder, format, width, height);
        glThread.setSize(width, height);
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
        super.onSurfaceCreated(holder);
        glThread.setSurface(holder);
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// Returns before the thread has dropped its EGL surface.
		glThread.clearSurface();
		super.onSurfaceDestroyed(holder);
	}

	/**
	 * Applied to the thread in setRenderer just before start; subclasses may override.
	 */
	protected int getRenderPriority() {
		return Thread.MIN_PRIORITY;
	}

	/**
	 * Set the renderer for this engine and start the rendering thread.
	 * May be called only once.
	 */
	public final void setRenderer(GLSurfaceView.Renderer renderer) {
		ensureNotSet();

		if (configChooser == null) {
			configChooser = new DefaultConfigChooser();
		}
		if (contextFactory == null) {
			contextFactory = new DefaultContextFactory();
		}
		if (windowSurfaceFactory == null) {
			windowSurfaceFactory = new DefaultWindowSurfaceFactory();
		}
		glThread = new GlRenderThread(this, renderer, configChooser, contextFactory, windowSurfaceFactory);
        // Copied before start so the first frames already use the engine's pacing.
        glThread.frameDelay = frameDelay;
        glThread.renderInterval = renderInterval;
		glThread.setPriority(getRenderPriority());
		glThread.start();
	}

	/**
	 * Install a custom EGLContextFactory.
	 * <p>If this method is
	 * called, it must be called before {@link #setRenderer(GLSurfaceView.Renderer)}
	 * is called.
	 */
	public final void setContextFactory(GLSurfaceView.EGLContextFactory factory) {
		ensureNotSet();
		contextFactory = factory;
	}

	/**
	 * Install a custom EGLWindowSurfaceFactory.
	 * <p>If this method is
	 * called, it must be called before {@link #setRenderer(GLSurfaceView.Renderer)}
	 * is called.
	 */
	public final void setWindowSurfaceFactory(GLSurfaceView.EGLWindowSurfaceFactory factory) {
		ensureNotSet();
		windowSurfaceFactory = factory;
	}

	/**
	 * Install a custom EGLConfigChooser.
	 * <p>If this method is
	 * called, it must be called before {@link #setRenderer(GLSurfaceView.Renderer)}
	 * is called.
	 */
	public final void setConfigChooser(GLSurfaceView.EGLConfigChooser configChooser) {
		ensureNotSet();
		this.configChooser = configChooser;
	}

	public final void setRenderMode(int mode) {
       if (glThread != null) {
         glThread.setRenderMode(mode);
       }
	}

	public void pauseRendering() {
		if (glThread != null) {
			glThread.onPause();
		}
	}

	public void resumeRendering() {
		if (glThread != null) {
			glThread.onResume();
		}
	}

	private void ensureNotSet() {
		if (glThread != null) {
			throw new IllegalStateException("setRenderer has already been called for this instance.");
		}
	}
}
