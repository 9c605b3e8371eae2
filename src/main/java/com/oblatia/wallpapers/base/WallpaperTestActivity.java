/*
 * Base activity that previews a live wallpaper in a full-screen GLSurfaceView and acts as the
 * renderer's GL host. onCreate builds the view and records whether the wallpaper service is
 * already active. onStart creates and wires the renderer once through subclass hooks, and onResume
 * and onPause drive the view, the renderer's Full pause reason and the FPS ticker together. The
 * activity finishes itself when the wallpaper becomes active after it was opened, detected either
 * in onStart or through an event-bus event.
 */
package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.pelmetix.lib.utils.ActivitySetup;
import com.pelmetix.lib.utils.Platform;

import tiny.lib.misc.UiThread;
import tiny.lib.misc.app.ExActivity;
import tiny.lib.misc.utils.EventBus;
import tiny.lib.misc.utils.EventListener;
import tiny.lib.misc.utils.IntentUtils;

import com.oblatia.wallpapers.utils.PausableTimer;
import com.oblatia.wallpapers.utils.Orientation;
import com.oblatia.wallpapers.utils.WallpaperUtils;

import unnamed.Dimens;
import unnamed.GlConfigChooser;
import unnamed.GlContextFactory;
import unnamed.GlRenderHost;
import unnamed.GlSurfaceFactory;
import unnamed.InjectLayout;
import unnamed.InjectView;
import unnamed.RenderMode;
import unnamed.ViewIds;

@InjectLayout(id = "R.layout.wallpaper_test_activity")
public abstract class WallpaperTestActivity extends ExActivity implements ViewVisibilityListener, GlRenderHost, EventListener {
    /**
     * Created in onCreate rather than injected, and inserted at index 0 of the container so it
     * sits beneath the other children.
     */
    GLSurfaceView glView;

    /**
     * Null until the first onStart and again after onDestroy; onStart builds one only when it is
     * null.
     */
    protected WallpaperRenderer renderer;

    @InjectView(id = "R.id.apply_wp", click = true)
    protected View btnApplyWallpaper;

    @InjectView(id = "R.id.settings", click = true)
    protected Button settingsButton;

    PausableTimer frameTicker;
    /**
     * CONTINUOUS by default; DEBUG in debug mode, which also shows the FPS counter and starts the
     * ticker.
     */
    protected int renderMode = RenderMode.CONTINUOUS;

    @InjectView(id = "R.id.container")
    ViewGroup container;

    @InjectView(id = "R.id.test_bar")
    View testBar;

    @InjectView(id = "R.id.fps")
    TextView tvFps;

    private ViewFader testBarController;
    /**
     * Whether the wallpaper was already active at creation, restored from the saved flag so a
     * recreated activity keeps its earlier answer.
     */
    private boolean wallpaperActive;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // super.onCreate.
        ActivitySetup.prepare(this);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        testBarController = new ViewFader(findViewById(ViewIds.testBarRoot), this);

        glView = new GLSurfaceView(this);
        // GLES 2 is requested only when the platform reports support; otherwise the view keeps its
        // default context version.
        if (Platform.hasGles2) {
            glView.setEGLContextClientVersion(2);
        }

        WallpaperUtils.applyPixelFormat(glView.getHolder());
        container.addView(glView, 0, Dimens.getInstance().fullScreenParams());
        if (savedInstanceState != null) {
            // Falls back to the current service state when the bundle lacks the key.
            wallpaperActive = savedInstanceState.getBoolean(STATE_WP_ACTIVATED, HbWallpaperService.isActive());
        } else {
            wallpaperActive = HbWallpaperService.isActive();
        }

        // Runs FpsUpdateTask on the main looper; it is started only in debug mode but is paused
        // and resumed with the activity.
        frameTicker = new PausableTimer(new Handler(Looper.getMainLooper()), new FpsUpdateTask(this));

        // FPS shows in debug mode (the "DEBUG" config value).
        if (App.getInstance().debug) {
            renderMode = RenderMode.DEBUG;
        }
        tvFps.setVisibility(renderMode == RenderMode.DEBUG ? View.VISIBLE : View.GONE);
        if (renderMode == RenderMode.DEBUG) {
            frameTicker.start();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The EGL factories, config chooser and touch listener must be set before setRenderer,
        // which GLSurfaceView accepts only once, so all wiring happens inside this one-time
        // branch.
        if (renderer == null) {
            GlSurfaceFactory holderFactory = new GlSurfaceFactory();
            GlContextFactory contextFactory = new GlContextFactory();
            glView.setEGLContextFactory(contextFactory);
            glView.setEGLWindowSurfaceFactory(holderFactory);
            glView.setEGLConfigChooser(new GlConfigChooser());
            glView.setOnTouchListener(new TestTouchListener(this));
            renderer = createRenderer();
            // init and setHost run before the renderer reaches the factories and the view, so it
            // is set up before the GL thread starts calling it.
            renderer.init();
            renderer.setHost(this);
            holderFactory.setRenderer(renderer);
            contextFactory.setRenderer(renderer);
            renderer.setBarFader(testBarController);
            glView.setRenderer(renderer);
            renderer.startRendering();
        }

        /* Register a listener so we can determine whether wallpaper is active */
        EventBus.register(this, CONE_LWP_ACTIVATED);
        /* Check whether the wallpaper became active after this activity was created */
        if (HbWallpaperService.isActive() && !wallpaperActive) {
            /* Exiting now since our wallpaper has been activated */
            finish();
        }
    }

    @Override
    protected void onStop() {
        // Pairs with the register in onStart, so activation events are handled only while the
        // activity is started.
        EventBus.unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys the renderer and stops the ticker, then drops the reference so a later onStart
        // would build a fresh renderer.
        renderer.destroy();
        frameTicker.stop();
        renderer = null;
    }

    private static final String CONE_LWP_ACTIVATED = "hb.wp.activated";

    private static final String STATE_WP_ACTIVATED = "wp_activated";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live service state, so after recreation an already active wallpaper does not
        // close the activity.
        outState.putBoolean(STATE_WP_ACTIVATED, HbWallpaperService.isActive());
    }

    @Override
    public final void onEvent(String eventName, Object... args) {
        // Ignored when the wallpaper was active at creation, so only a new activation closes the
        // activity.
        if (CONE_LWP_ACTIVATED.equals(eventName) && !wallpaperActive) {
            finish();
        }
    }

    /**
     * Runs once right away in onResume and again 1.5 s later; onPause removes the pending run.
     */
    private Runnable applyButtonTask = new ApplyButtonVisibilityTask(this);

    @Override
    protected void onResume() {
        super.onResume();

        boolean hideBar = getFlag("hide_bar");
        testBar.setVisibility((hideBar) ? View.GONE : View.VISIBLE);
        applyButtonTask.run();
        UiThread.postDelayed(applyButtonTask, 1500L);

        // Resumes the GL view, clears the Full pause reason and resumes the ticker, then forces
        // continuous rendering back on because suspendContinuousRendering may have switched to
        // when-dirty.
        glView.onResume();
        renderer.resumeFor(PauseReason.Full);
        frameTicker.resume();
        glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        UiThread.postDelayed(new RendererCenterRetryTask(this), 250L);
    }

    @Override
    protected void onPause() {
        UiThread.removeCallbacks(applyButtonTask);

        super.onPause();
        glView.onPause();
        // Mirrors onResume: the Full reason pauses the renderer, and the ticker pauses with it.
        renderer.pauseFor(PauseReason.Full);
        frameTicker.pause();
    }

    @Override
    public void onClick(View view) {
        // Settings starts the subclass's service class as an activity; clicks on other views go to
        // the base handler.
        if (view == settingsButton) {
            startActivity(IntentUtils.create(getServiceClass()));
        } else if (view == btnApplyWallpaper) {
            WallpaperUtils.openWallpaperChooser(this);
        } else {
            super.onClick(view);
        }
    }

    protected abstract WallpaperRenderer createRenderer();

    protected abstract Class getServiceClass();

    protected abstract String getConfigKey();

    @Override
    public boolean isPreview() {
        // Always false: this host is the full activity, not a preview.
        return false;
    }

    @Override
    public final int computeWidth(float scale, Orientation orientation) {
        return WallpaperUtils.computeWidth(renderer, scale, orientation, -1);
    }

    @Override
    public final int computeHeight() {
        return WallpaperUtils.computeHeight(renderer);
    }

    @Override
    public final void suspendContinuousRendering(int reason) {

        // The reason is ignored; the view switches to render-when-dirty only when the stored mode
        // is not CONTINUOUS.
        if (this.renderMode != RenderMode.CONTINUOUS && glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
    }

    @Override
    public final void requestRender() {
        GLSurfaceView glView = this.glView;
        // Skipped while either is null, and a NullPointerException from the view is swallowed, so
        // the request is simply dropped.
        if (glView != null && renderer != null) {
            try {
                glView.requestRender();
            } catch (NullPointerException e) {
            }
        }
    }

    @Override
    public final void setRenderMode(int renderMode) {
        // Only CONTINUOUS changes the view here; other modes take effect when
        // suspendContinuousRendering switches to when-dirty.
        this.renderMode = renderMode;
        if (this.renderMode == RenderMode.CONTINUOUS && glView != null) {
            glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        }
    }

    @Override
    public final void queueEvent(Runnable task) {
        GLSurfaceView glView = this.glView;
        // Tasks queued while the view is null are dropped; otherwise they run on the GL thread.
        if (glView != null) {
            glView.queueEvent(task);
        }
    }

    @Override
    public final void performHapticFeedback(int feedbackConstant) {
        if (glView != null) {
            // FLAG_IGNORE_VIEW_SETTING plays the feedback even when the view has haptic feedback
            // turned off.
            glView.performHapticFeedback(feedbackConstant, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }
}
