/*
 * Builds a GL wallpaper engine around a WallpaperRenderer. onCreate installs renderer-aware EGL
 * factories, starts the render thread and the renderer, and registers a receiver that recomputes
 * frame pacing from the speed preference. The engine is also the renderer's RendererHost, which
 * lets the renderer size the wallpaper, set the render interval and visibility mode, request
 * frames and queue work on the GL thread. Visibility changes pause or resume the renderer before
 * the thread. onDestroy stops the thread before releasing the renderer, and engines that are not
 * previews are counted in HbWallpaperService.activeEngines.
 */
package com.oblatia.wallpapers.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.oblatia.wallpapers.utils.Orientation;
import com.oblatia.wallpapers.utils.WallpaperUtils;

import tiny.lib.misc.app.ActivityTracker;
import tiny.lib.misc.app.TouchAwareActivity;
import tiny.lib.misc.utils.EventLog;
import unnamed.IntDefaults;
import unnamed.PrefKeys;
import unnamed.RendererConfigChooser;
import unnamed.RendererContextFactory;
import unnamed.RendererHost;
import unnamed.VisibilityMode;
import unnamed.WallpaperWindowSurfaceFactory;

public class HbWallpaperEngine extends GlWallpaperEngine implements RendererHost {

	final HbWallpaperService service;
	protected final int targetFps;
	protected WallpaperRenderer renderer;
	private int visibilityMode = VisibilityMode.CONTINUOUS;
	private boolean previewMode;
	/**
	 * Speed preference as a fraction from 0 to 1.
	 */
	private float speedFactor;
	private boolean touchDown;
	/**
	 * Every broadcast matching the settings-changed action re-reads the speed preference.
	 */
	private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			updateSpeed(true);
		}
	};

	public HbWallpaperEngine(HbWallpaperService service, WallpaperRenderer renderer) {
		super(service);
		this.service = service;
		this.renderer = renderer;
		this.targetFps = renderer.targetFps;
	}

	/**
	 * Recomputes the frame delay from the speed setting, re-reading the setting if asked.
	 */
	private void updateSpeed(boolean reload) {
		if (reload) {
			speedFactor = (float) Math.min(100, Math.max(0, App.getUtilsService().getPreferences().getInt(
				PrefKeys.SPEED, IntDefaults.SPEED))) / 100f;
		}
		// Example: SPEED 75 gives 0.75 and (long)(16 * 0.25) = 4 ms. Values are clamped to 0..100,
		// so 0 gives 16 ms and 100 gives 0 ms.
		setFrameDelay((long) (16f * (1f - speedFactor)));
	}

	/**
	 * Re-reads the speed setting and reloads the renderer's config.
	 */
	public void refresh() {
		updateSpeed(true);
		if (renderer != null) {
			renderer.reload(false, null);
		}
	}

	/**
	 * Identifies the kind of wallpaper; subclasses give their own.
	 */
	protected int getWallpaperId() {
		return 0;
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
 		WallpaperUtils.applyPixelFormat(surfaceHolder);
		super.onCreate(surfaceHolder);
		
		// Cached so onDestroy decrements activeEngines only if onCreate incremented it.
		previewMode = isPreview();
		if (!previewMode) {
			HbWallpaperService.activeEngines++;
		}
		
		this.renderer.setHost(this);

		final RendererConfigChooser chooser = new RendererConfigChooser();
		final RendererContextFactory factory = new RendererContextFactory();

		// The factories must be installed before setRenderer, which throws afterwards. They
		// receive the renderer before the thread starts.
		setConfigChooser(chooser);
		setContextFactory(factory);
    	setWindowSurfaceFactory(new WallpaperWindowSurfaceFactory());

        factory.setRenderer(renderer);
		chooser.setRenderer(renderer);
		
		// Starts the render thread. It has no surface until onSurfaceCreated supplies one.
		setRenderer(renderer);
		renderer.init();
		// Loads the config (and with it the slideshow) and starts the frame loop, as the dream does.
		renderer.start();
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

		setTouchEventsEnabled(true);
		// Runs after setRenderer so the computed frameDelay reaches the thread.
		updateSpeed(true);
		IntentFilter filter = new IntentFilter(App.getUtilsService().getSettingsChangedAction());
		service.registerReceiver(settingsReceiver, filter);

		if (!previewMode) {
			EventLog.log("hb.wp.activated");
		}
	}

	@Override
	protected int getRenderPriority() {
		return Thread.MAX_PRIORITY;
	}

	@Override
	public final void pauseRendering() {
		if (renderer != null) {
			// The renderer is paused before the thread blocks in onPause.
			renderer.pause(PauseReason.Full);
		}
		super.pauseRendering();
	}

	@Override
	public void resumeRendering() {
		if (renderer != null) {
			renderer.resume(PauseReason.Full);
		}
		super.resumeRendering();
	}

	@Override
	public void onDestroy() {
		service.unregisterReceiver(settingsReceiver);
		if (!previewMode) {
			HbWallpaperService.activeEngines--;
		}
		// Blocks until the render thread exits, so the renderer is released only after drawing has
		// stopped.
		super.onDestroy();
		
		if (renderer != null) {
			this.renderer.release();
			this.renderer = null;
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		// ACTION_MASK strips the pointer index, so multi-touch down and up actions are not matched
		// here.
		int action = event.getAction() & MotionEvent.ACTION_MASK;

		if (action == MotionEvent.ACTION_DOWN) {
			touchDown = true;
			// Recomputes the delay from the cached speedFactor without re-reading preferences.
			updateSpeed(false);
		} else if ((action == MotionEvent.ACTION_CANCEL) || (action == MotionEvent.ACTION_UP)) {
			touchDown = false;
			updateSpeed(false);
		}
		
		super.onTouchEvent(event);
		
		if (renderer != null) {
			Activity activity = ActivityTracker.getCurrentActivity();
			// Forwarded when no activity is tracked, when the current one is not a
			// TouchAwareActivity, or when it forwards wallpaper touches.
			if (activity == null || !(activity instanceof TouchAwareActivity)
					|| ((TouchAwareActivity) activity).forwardsWallpaperTouches()) renderer.onTouchEvent(event);
		}
	}

	@Override
	public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset,
			yPixelOffset);
		if (renderer != null) {
			renderer.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
		}		
	}

    @Override
    final public int getOffsetStep(float leftRightFactor, Orientation orientation) {
        return WallpaperUtils.computeWidth(renderer, leftRightFactor, orientation, -1);        
    }

    @Override
    final public int getWallpaperHeight() {
        return WallpaperUtils.computeHeight(renderer);
    }

    @Override
    final public void setRenderIntervalMs(int ms) {
        setRenderInterval(ms);
    }

    @Override
    final public void requestRender() {
        if (glThread != null) {
            glThread.requestRender();
        }
    }

    @Override
    final public void setVisibilityMode(int mode) {
        visibilityMode = mode;
		// Any mode other than CONTINUOUS switches to on-demand rendering and requests two frames
		// so the current state gets drawn.
		if (visibilityMode == VisibilityMode.CONTINUOUS) {
           setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        } else {
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            requestRender();
        }
    }

    @Override
    public final void onPageIdle(int page) {
    }

    @Override
    public final void queueEvent(Runnable runnable) {
        // The runnable runs on the GL thread during its next loop pass.
        glThread.queueEvent(runnable);
    }
}
