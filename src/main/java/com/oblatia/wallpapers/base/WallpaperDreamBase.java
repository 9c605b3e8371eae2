/*
 * Runs a subclass-supplied WallpaperRenderer as a screensaver inside a GLSurfaceView and acts as
 * the renderer's callback target. When attached to a window, it inflates the dream layout, inserts
 * the GL view, wires the EGL factories and renderer, then pauses. Starting to dream resumes the
 * view and renderer with centered offsets in continuous mode, stopping pauses them again, and
 * detaching releases the renderer. Callbacks check the view or renderer before use.
 */
package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.service.dreams.DreamService;
import android.view.HapticFeedbackConstants;
import android.view.ViewGroup;

import com.pelmetix.lib.utils.DeviceInfo;
import com.oblatia.wallpapers.utils.Orientation;
import com.oblatia.wallpapers.utils.WallpaperUtils;

import unnamed.Dimens;
import unnamed.EglConfigChooser;
import unnamed.EglContextFactory;
import unnamed.EglWindowSurfaceFactory;
import unnamed.LayoutIds;
import unnamed.RenderMode;
import unnamed.RendererCallbacks;
import unnamed.ViewIds;

public abstract class WallpaperDreamBase extends DreamService implements RendererCallbacks {

	private GLSurfaceView glView;
	private ViewGroup container;
	protected WallpaperRenderer renderer;

    protected int renderMode = RenderMode.CONTINUOUS;

    @Override
    public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		this.setInteractive(false);
		this.setFullscreen(false);

		// The layout must contain the container id, or the addView call below fails on null.
		this.setContentView(LayoutIds.dream);
		container = (ViewGroup) findViewById(ViewIds.container);
		
		glView = new GLSurfaceView(this);
        
        if (DeviceInfo.hasGles2) { 
        	// A GLES 2 context is requested only when the device reports support; otherwise the
        	// view's default version is used.
        	glView.setEGLContextClientVersion(2);
        }
        
        WallpaperUtils.applyPixelFormat(glView.getHolder());
        
        // Index 0 places the GL view behind any other children of the container.
        container.addView(glView, 0, Dimens.getInstance().getFillParams());
        
        // Setup runs only when no renderer exists; onDetachedFromWindow sets it to null, so a
        // later attach builds a new one.
        if (renderer == null) {
	        EglWindowSurfaceFactory windowSurfaceFactory = new EglWindowSurfaceFactory();
	        EglContextFactory contextFactory = new EglContextFactory();
	        
	        // The factories and config chooser are set before glView.setRenderer, because
	        // GLSurfaceView rejects them once a renderer is set.
	        glView.setEGLContextFactory(contextFactory);
	        glView.setEGLWindowSurfaceFactory(windowSurfaceFactory);
	        
	        glView.setEGLConfigChooser(new EglConfigChooser()); 
	
	        glView.setOnTouchListener(new DreamTouchListener(this));
	        
	        // The renderer is initialized and given its callbacks before the factories receive it
	        // and before start.
	        renderer = createRenderer();
	        renderer.init();
	
	        renderer.setCallbacks(this);
	        
	        windowSurfaceFactory.setRenderer(renderer);
	        contextFactory.setRenderer(renderer);
	        
	        glView.setRenderer(renderer);
	        
	        renderer.start();
        
        }

		// Attached but not yet dreaming, so the view and renderer stay paused until
		// onDreamingStarted.
		pauseRendering();
		
    }

    private void pauseRendering() {
        glView.onPause();
        renderer.pause(PauseReason.Full);
    }
    
    @Override
    public void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
	    
    	renderer.release();
	    renderer = null;
	}
    
    @Override
    public void onDreamingStarted() {
    	super.onDreamingStarted();
    	glView.onResume();
    	renderer.resume(PauseReason.Full);
    	// 0.5 in both offsets centers the wallpaper, since no launcher scrolling exists in a
    	// dream.
    	renderer.setOffsets(0.5f, 0.5f, 0, 0, 0, 0);
    	glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    }

   @Override
   public void onDreamingStopped() {
        super.onDreamingStopped();
        pauseRendering();
   }

    @Override
    public boolean isPreview() {
        return false;
    }

    @Override
    public final int getDesiredWidth(float scale, Orientation orientation) {
        return WallpaperUtils.computeWidth(renderer, scale, orientation, -1);
    }

    @Override
    public final int getDesiredHeight() {
        return WallpaperUtils.computeHeight(renderer);
    }

    /**
     * Switches the view to RENDERMODE_WHEN_DIRTY unless continuous rendering is set.
     */
    @Override
    public final void stopContinuousRendering(int reason) {
        // Ignored in continuous mode, so the view keeps rendering every frame.
        if (renderMode != RenderMode.CONTINUOUS && glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

      /**
     * Requests render one singular frame
     */
    @Override
    public final void requestRender() {
        // Local copies make the null check and the call use the same objects.
        final GLSurfaceView glView = this.glView;
        final WallpaperRenderer renderer = this.renderer;

        if (glView != null && renderer != null) {
            try {
                glView.requestRender();
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public final void setRenderMode(int newRenderMode) {
        this.renderMode = newRenderMode;
        // Only the switch to continuous mode changes the view; other modes return to on-demand
        // rendering through stopContinuousRendering.
        if (renderMode == RenderMode.CONTINUOUS && glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    @Override
    public final void queueEvent(Runnable routine) {
        final GLSurfaceView glView = this.glView;
        if (glView != null) {
            glView.queueEvent(routine);
        }
    }

    @Override
    public final void performHapticFeedback(int flags) {
        if (glView != null) {
            // FLAG_IGNORE_VIEW_SETTING makes the feedback play even if haptics are disabled on
            // this view.
            glView.performHapticFeedback(flags, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }

    protected abstract WallpaperRenderer createRenderer();
}
