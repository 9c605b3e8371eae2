package com.oblatia.wallpapers.base;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.oblatia.wallpapers.utils.FpsCounter;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tiny.lib.billing.BillingManager;
import tiny.lib.misc.AppContext;
import tiny.lib.misc.MainThread;
import tiny.lib.misc.utils.EventBus;
import tiny.lib.misc.utils.EventListener;
import tiny.lib.misc.utils.Events;

import unnamed.GlRenderHost;
import unnamed.LocationCallback;
import unnamed.LocationInfo;
import unnamed.RenderMode;
import unnamed.RendererCallbacks;
import unnamed.RendererHost;
import unnamed.RendererResources;

/**
 * Base of the wallpaper renderers. The GL thread of its host (a wallpaper engine, a dream or a
 * test screen) calls the GLSurfaceView.Renderer methods; backgrounds load on the renderer's own
 * worker thread and reach the native renderer as texture slots applied on the GL thread. The
 * renderer starts paused (PauseReason.Full) until its host resumes it.
 */
public abstract class WallpaperRenderer implements GLSurfaceView.Renderer, LocationCallback {

    private static final AtomicInteger instances = new AtomicInteger();

    /** How long, after a load, continuous drawing waits for the first frame before it may stop. */
    private static final long READY_TIMEOUT_MS = 2000;

    /** The native renderer; 0 = none. */
    volatile int nativeHandle;
    GlRenderHost glCallbacks;
    /** On the renderer's worker thread: loads and timers. */
    public Handler handler;
    public volatile boolean paused = true;
    volatile boolean destroyed;
    /** The config changed and is pushed to native code by the frame loop. */
    volatile boolean dirty;
    /** The frame loop and the ready check end when this is set. */
    volatile boolean stopped = true;
    /** Until this elapsedRealtime the ready check keeps polling. */
    long deadline;
    /** RendererSlots of loaded textures waiting for the GL thread. */
    final List<RendererSlot> textureSlots = new ArrayList<RendererSlot>();
    RendererConfigBase currentConfig;
    RendererConfigBase loadedConfig;
    /** The one load task that does work; older ones only finish. */
    volatile Runnable loadTask;
    RendererResources resources = new RendererResources();
    boolean keepResources;
    final int instanceId = instances.incrementAndGet();
    int targetFps = 60;
    public RendererConfigBase rendererConfig;

    private final boolean horizontal;
    private final boolean wallpaperTest;
    private final SensorController sensorController;
    private final FpsCounter fpsCounter = new FpsCounter();
    private final EnumSet pauseReasons = EnumSet.of(PauseReason.Full);
    private final Runnable frameTask = new RendererFrameTask(this);
    private final Runnable readyCheckTask = new DelayedCheckTask(this);
    private final BroadcastReceiver reloadReceiver = new InstanceReloadReceiver(this);
    private final EventListener pauseListener = new RendererPauseListener(this);
    private final BillingPurchaseListener billingListener = new BillingPurchaseListener(this);
    private final GestureDetector gestures;
    private ActivityLifecycleListener barFader;
    private volatile int virtualWidth;
    private volatile int virtualHeight;
    /** Frames drawn with a texture since the last load finished. */
    private volatile int readyFrames;
    private float touchOffset = 0.5f;
    private float touchX;

    protected WallpaperRenderer(RendererConfigBase cfg, boolean horizontal, boolean wallpaperTest) {
        rendererConfig = cfg;
        currentConfig = cfg;
        this.horizontal = horizontal;
        this.wallpaperTest = wallpaperTest;
        HandlerThread thread = new HandlerThread("Renderer-" + instanceId);
        thread.start();
        handler = new Handler(thread.getLooper());
        sensorController = new SensorController(this);
        gestures = new GestureDetector(AppContext.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // the next-image gesture
                onOffsetChanged(0, 0);
                return true;
            }
        }, new Handler(Looper.getMainLooper()));
        nativeHandle = nCreate(horizontal, wallpaperTest);

        AppContext.getContext().registerReceiver(reloadReceiver,
                new IntentFilter(App.getUtilsService().getConfigChangedAction()));
        Events.register(pauseListener, "pause.lwp.renderer");
        BillingManager.addObserver(billingListener);
    }

    // --- hooks

    /** Called by the host right after it created the renderer. */
    protected void init() {
    }

    /** Loads the background textures of cfg; false = failed. Runs on the worker thread. */
    protected abstract boolean prepareBackground(RendererConfigBase cfg);

    /** Runs before cfg is pushed to native code. */
    protected void updateConfig(RendererConfigBase cfg) {
    }

    /** The config to apply for cfg. */
    protected RendererConfigBase prepareConfig(RendererConfigBase cfg) {
        return cfg;
    }

    /** An offset of exactly (0, 0) is the next-image gesture. */
    protected void onOffsetChanged(int x, int y) {
    }

    protected void invalidateBackground() {
        releaseTextures();
        requestLoad(true, rendererConfig);
    }

    /** Forgets the uploaded textures, so the next load uploads them again. */
    protected void releaseTextures() {
    }

    public void onResume(PauseReason reason) {
    }

    public void onPause(PauseReason reason) {
    }

    // --- services for subclasses

    /** True while no background load may start: released, or a texture still waits for GL. */
    protected boolean isBusy() {
        synchronized (textureSlots) {
            return destroyed || !textureSlots.isEmpty();
        }
    }

    /**
     * Stages the image at uri (a path, file://, assets:// or pack://archive?entry) for texture
     * kind; the slot id, or 0 when it can't be loaded.
     */
    protected int loadTexture(int kind, String uri) {
        return nLoadTexture(nativeHandle, kind, resources.toLocalUri(uri));
    }

    /** Queues a staged texture slot for the GL thread. */
    protected void setBackgroundTexture(int texId) {
        synchronized (textureSlots) {
            textureSlots.add(new RendererSlot(texId));
        }
        queueEvent(new TextureApplyTask(this));
    }

    public void requestRender() {
        GlRenderHost host = glCallbacks;
        if (host != null) {
            host.requestRender();
        }
    }

    protected void enableSensor(int type, boolean on) {
        sensorController.setSensorEnabled(type, on);
    }

    /** Loads the background of cfg again on the worker thread, then pushes cfg. */
    public void reloadBackground(final RendererConfigBase cfg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (prepareBackground(cfg)) {
                    queueEvent(new ConfigChangeTask(WallpaperRenderer.this, cfg, false));
                }
                if (!keepResources) {
                    resources.release();
                }
            }
        });
    }

    /** Pushes cfg to native code without loading textures. */
    public void refreshConfig(RendererConfigBase cfg) {
        RendererConfigBase config = prepareConfig(cfg);
        updateConfig(config);
        queueEvent(new ConfigChangeTask(this, config, false));
    }

    /** A location change (daytime) refreshes the config. */
    @Override
    public void onLocation(LocationInfo location) {
        RendererConfigBase config = rendererConfig;
        if (config != null) {
            refreshConfig(config);
        }
    }

    // --- API for hosts

    public void setHost(RendererHost host) {
        glCallbacks = new RendererHostAdapter(host);
    }

    public void setHost(GlRenderHost host) {
        glCallbacks = host;
    }

    public void setCallbacks(RendererCallbacks callbacks) {
        glCallbacks = new RendererCallbacksAdapter(callbacks);
    }

    /** Loads the current config and starts the frame loop. */
    public void start() {
        requestLoad(false, null);
        startFrames();
    }

    public void startRendering() {
        start();
    }

    public void setConfig(boolean force, RendererConfigBase cfg) {
        if (cfg != null) {
            rendererConfig = cfg;
        }
        requestLoad(force, cfg);
    }

    public void pause(PauseReason reason) {
        changePause(reason, true);
    }

    public void resume(PauseReason reason) {
        changePause(reason, false);
    }

    public void pauseFor(PauseReason reason) {
        pause(reason);
    }

    public void resumeFor(PauseReason reason) {
        resume(reason);
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Adds or removes a pause reason. When paused flips, the sensors, the frame loop and the bar
     * fader follow; the onPause/onResume hook runs for every change.
     */
    private void changePause(PauseReason reason, boolean pause) {
        boolean nowPaused;
        synchronized (pauseReasons) {
            if (!(pause ? pauseReasons.add(reason) : pauseReasons.remove(reason))) {
                return;
            }
            nowPaused = !pauseReasons.isEmpty();
        }
        if (nowPaused != paused) {
            paused = nowPaused;
            stopped = nowPaused;
            if (nowPaused) {
                sensorController.unregisterListeners();
            } else {
                sensorController.registerListeners();
                startFrames();
            }
            ActivityLifecycleListener fader = barFader;
            if (fader != null) {
                MainThread.post(nowPaused ? new StopTaskRunnable(this, fader) : new StartTaskRunnable(this, fader));
            }
        }
        if (pause) {
            onPause(reason);
        } else {
            onResume(reason);
        }
    }

    public void release() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        stopped = true;
        sensorController.unregisterListeners();
        AppContext.getContext().unregisterReceiver(reloadReceiver);
        EventBus.unregister(pauseListener);
        BillingManager.removeObserver(billingListener);
        // Not on the GL thread: the engine releases after its GL thread has ended.
        handler.post(new ReleaseTask(this, nativeHandle));
        nativeHandle = 0;
    }

    public void destroy() {
        release();
    }

    /** A double tap is the next-image gesture; in a test screen a drag pans like offsets. */
    public void onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        if (!wallpaperTest) {
            return;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (virtualWidth > 0) {
                    float offset = Math.max(0f, Math.min(1f, touchOffset - (event.getX() - touchX) / virtualWidth));
                    touchX = event.getX();
                    onOffsetsChanged(offset, 0.5f, 0f, 0f, 0, 0);
                }
                break;
        }
    }

    public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
        touchOffset = xOffset;
        int pageCount = xStep > 0 ? Math.round(1 / xStep) + 1 : 1;
        int pageIndex = xStep > 0 ? Math.round(xOffset / xStep) : 0;
        final WallpaperOffsets offsets = new WallpaperOffsets(this, xOffset, yOffset, xStep, yStep, pageCount, pageIndex);
        queueEvent(new Runnable() {
            @Override
            public void run() {
                offsets.notifyOffsetsChanged(nativeHandle);
            }
        });
    }

    public void setOffsets(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
        onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
    }

    /** The test screen's bar: shown while rendering runs, hidden while paused. */
    public void setBarFader(ActivityLifecycleListener fader) {
        barFader = fader;
    }

    /** The surface width; 0 = not known yet. */
    public int getVirtualWidth() {
        return virtualWidth;
    }

    public int getVirtualHeight() {
        return virtualHeight;
    }

    public float getFps() {
        return fpsCounter.measureFps();
    }

    // --- loading (RendererLoadTask, on the worker thread)

    void requestLoad(boolean force, RendererConfigBase cfg) {
        Runnable task = new RendererLoadTask(this, cfg, !force);
        loadTask = task;
        handler.post(task);
    }

    /** Re-reads the settings (cfg null) and loads them, the textures too when asked. */
    void reload(boolean reloadTextures, RendererConfigBase cfg) {
        if (cfg == null) {
            cfg = App.getUtilsService().createRendererConfig(true);
        }
        if (reloadTextures) {
            releaseTextures();
        }
        requestLoad(reloadTextures, cfg);
    }

    /** Billing is ready: a purchased pack background may load now. */
    void refreshPurchase() {
        reload(true, null);
    }

    /** Purchases can't be trusted: every renderer loads again. */
    static void resetPurchase() {
        HbWallpaperService.notifyWallpapers(-1, true);
    }

    static boolean isSameConfig(RendererConfigBase loaded, RendererConfigBase requested) {
        return loaded.isCompatibleWith(requested);
    }

    void applyConfig(RendererConfigBase cfg) {
        currentConfig = cfg;
        rendererConfig = prepareConfig(cfg);
        dirty = true;
    }

    boolean loadConfig(RendererConfigBase cfg) {
        updateConfig(cfg);
        return prepareBackground(cfg);
    }

    void onConfigLoaded() {
        queueEvent(new ConfigChangeTask(this, rendererConfig, false));
        finishLoadTask();
    }

    /** Ends a load pass; drawing may stop once a frame with the result is ready. */
    void finishLoadTask() {
        readyFrames = 0;
        deadline = SystemClock.elapsedRealtime() + READY_TIMEOUT_MS;
        handler.removeCallbacks(readyCheckTask);
        handler.post(readyCheckTask);
    }

    /** After a config change that recreated the native scene. */
    void recreated() {
        dirty = true;
        requestRender();
    }

    void onReleased() {
        synchronized (textureSlots) {
            textureSlots.clear();
        }
        resources.release();
    }

    // --- frame loop (RendererFrameTask, DelayedCheckTask)

    private void startFrames() {
        if (!destroyed) {
            handler.removeCallbacks(frameTask);
            handler.post(frameTask);
        }
    }

    void refresh() {
        dirty = false;
        updateConfig(rendererConfig);
    }

    void onRefreshed() {
        queueEvent(new ConfigChangeTask(this, rendererConfig, false));
    }

    void scheduleFrame() {
        if (!stopped) {
            handler.postDelayed(frameTask, 1000 / targetFps);
        }
    }

    boolean isReady() {
        return readyFrames > 0;
    }

    /** Continuous drawing may stop (the host keeps it in RenderMode.CONTINUOUS). */
    void postStop() {
        GlRenderHost host = glCallbacks;
        if (host != null) {
            host.suspendContinuousRendering(RenderMode.WHEN_DIRTY);
        }
    }

    private void queueEvent(Runnable task) {
        GlRenderHost host = glCallbacks;
        if (host != null) {
            host.queueEvent(task);
        }
    }

    // --- GLSurfaceView.Renderer, on the GL thread

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (nativeHandle == 0 && !destroyed) {
            nativeHandle = nCreate(horizontal, wallpaperTest);
        }
        new MarkGlThreadTask(this).run();
        // a new context has no textures
        releaseTextures();
        invalidateBackground();
        new ConfigChangeTask(this, rendererConfig, true).run();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        virtualWidth = width;
        virtualHeight = height;
        nSurfaceChanged(nativeHandle, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (nDrawFrame(nativeHandle)) {
            readyFrames++;
        }
        fpsCounter.tick();
    }

    // --- the native renderer (libjni)

    private native int nCreate(boolean horizontal, boolean wallpaperTest);

    private native void nSurfaceChanged(int handle, int width, int height);

    /** True when the frame showed a background texture. */
    private native boolean nDrawFrame(int handle);

    /** The staged slot id, or 0 when the image is not there. */
    private native int nLoadTexture(int handle, int kind, String uri);

    final native void nMarkThreadAsGl(int handle);

    final native void nConfigChanged(int handle, RendererConfigBase config);

    final native void nSetTexture(int handle, int slot);

    final native void nOffsetsChanged(int handle, float xOffset, float yOffset, float xStep, float yStep,
            int pageCount, int pageIndex);

    final native void nOrientationChanged(int handle, float a0, float a1, float a2);

    final native void nAccelerationChanged(int handle, float x, float y, float z);

    final native void nRelease(int handle);
}
