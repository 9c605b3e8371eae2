/*
 * Runs GL rendering for a wallpaper engine on a thread of its own. Other threads change the
 * surface, size, pause state and render mode, request frames, queue events or ask to exit by
 * setting fields under one lock and calling notifyAll. renderLoop waits on that lock and uses the
 * fields to start EGL and to create or drop the window surface. Outside the lock it then runs a
 * queued event, tells the renderer about surface creation or size changes, and draws and swaps
 * frames. onPause, onResume and requestExitAndWait block until the loop has applied the change or
 * the thread has finished.
 */
package com.oblatia.wallpapers.base;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.util.LinkedList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL10;

import tiny.lib.misc.utils.AppPreferences;
import unnamed.BooleanDefaults;
import unnamed.Log2;
import unnamed.PrefKeys;

/**
 * A generic GLSurfaceView rendering thread.
 */
public final class GlRenderThread extends Thread {
    /**
     * Guards every field that callers set and the loop reads; each setter calls notifyAll so a
     * waiting loop wakes.
     */
    private final Object lock = new Object();
    /**
     * Filled by queueEvent; the loop takes one runnable per pass and runs it on this thread after
     * leaving the lock.
     */
    private LinkedList<Runnable> eventQueue = new LinkedList<Runnable>();

    SurfaceHolder surfaceHolder;
    /**
     * renderInterval plus frameDelay is the timed wait in milliseconds after each good swap. Both
     * are written by GlWallpaperEngine without taking the lock.
     */
    long renderInterval;
    long frameDelay;
    GLSurfaceView.Renderer renderer;
    GLSurfaceView.EGLConfigChooser configChooser;
    GLSurfaceView.EGLContextFactory contextFactory;
    GLSurfaceView.EGLWindowSurfaceFactory windowSurfaceFactory;
    WallpaperService.Engine engine;

    private boolean exitRequested;
    private boolean finished;
    /**
     * Each wake-up becomes framesToRender = 2 in the loop, so even RENDERMODE_WHEN_DIRTY draws two
     * frames per request.
     */
    private boolean wakeUp;
    /**
     * Set when surface creation fails with EGL_BAD_NATIVE_WINDOW; creation is not retried until
     * setSize or setSurface clears it.
     */
    private boolean surfaceInvalid;
    private int width;
    private int height;
    private EglHelper eglHelper;
    private boolean sizeChanged;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    /**
     * paused is the state asked for by onPause and onResume, and pausedState is what the loop has
     * applied; callers wait until the two match.
     */
    private boolean paused = true;
    private boolean pausedState = true;

    private AppPreferences settings;
    /**
     * Read here and again in every onResume. When true, pausing schedules eglHelper.destroySurface
     * after a delay; terminate is not called.
     */
    private boolean keepContextOnPause;
    private String logPrefix = "[GLThreadImpl] ";

    GlRenderThread(GlWallpaperEngine engine, GLSurfaceView.Renderer renderer,
                   GLSurfaceView.EGLConfigChooser chooser,
                   GLSurfaceView.EGLContextFactory contextFactory,
                   GLSurfaceView.EGLWindowSurfaceFactory surfaceFactory) {
        this.renderer = renderer;
        this.configChooser = chooser;
        this.contextFactory = contextFactory;
        this.windowSurfaceFactory = surfaceFactory;
        this.engine = engine;

        this.settings = App.getUtilsService().getPreferences();
        this.keepContextOnPause = settings.getBoolean(PrefKeys.KEEP_CONTEXT_ON_PAUSE,
                BooleanDefaults.KEEP_CONTEXT_ON_PAUSE);

        this.eglHelper = new EglHelper(this);
    }

    @Override
    public final void run() {
        setName("GLThreadImpl-" + getId());
        logPrefix = "[" + "GLThreadImpl-" + getId() + "] ";
        try {
            try {
                renderLoop();
            } catch (final InterruptedException e) {
                Log2.error("interrupted", e);
            }
        } finally {
            logDebug("thread exiting");
            logDebug("helper.destroySurface");
            eglHelper.destroySurface();
            logDebug("helper.finish");
            eglHelper.terminate();
            finished = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    private void logDebug(String format, Object... args) {
        Log2.debug(logPrefix + format, args);
    }

    private void logWarn(String format, Object... args) {
        Log2.warn(logPrefix + format, args);
    }

    private void renderLoop() throws InterruptedException {
        GL10 gl = null;
        boolean eglStarted = false;
        boolean surfaceCreated = false;
        // Milliseconds for the timed wait. It is set to frameDelay + renderInterval only after a
        // successful swap and reset to 0 by any other change.
        long waitTime = 0;
        // Owed renderer callbacks, delivered after leaving the lock and only while a surface
        // exists.
        boolean tellRendererSurfaceCreated = false;
        boolean tellRendererSurfaceChanged = false;
        // Set when swapBuffers returns neither TRUE nor FALSE; if the next surface creation then
        // fails, EGL is terminated and started again.
        boolean lostSurface = false;
        // frames still to draw after a wake-up request
        int framesToRender = 0;
        // one more frame is drawn after pausing
        boolean renderOnPause = false;
        // Deferred surface destruction after a pause, due at pauseAt on the elapsedRealtime clock.
        boolean destroyOnPausePending = false;
        long pauseAt = 0;
        long lastUnbindTime = 0;
        // Consecutive surface creation failures; once above 10, createGlSurface gets true as its
        // second argument.
        int surfaceFailures = 0;

        /*
         * Main loop, runs until asked to quit.
         */
        while (true) {
            Runnable event;
            boolean renderNeeded;

            // Only decisions and EGL surface setup happen under the lock; events, renderer
            // callbacks and drawing run after it is released.
            synchronized (lock) {
                while (true) {
                    if (exitRequested) {
                        logDebug("exit requested");
                        eglHelper.destroySurface();
                        eglHelper.terminate();
                        finished = true;
                        lock.notifyAll();
                        return;
                    }

                    // The deferred destroy fires once pauseAt has passed, and only if the engine
                    // is still paused in both fields and has a surface.
                    if (destroyOnPausePending && pauseAt <= SystemClock.elapsedRealtime()) {
                        destroyOnPausePending = false;
                        if (pausedState && paused && surfaceCreated) {
                            logDebug("destroy surface on pause");
                            surfaceCreated = false;
                            eglHelper.destroySurface();
                        }
                    }
                    // Applies a pause change. Example: a pause at 10000 ms with the surface last
                    // unbound at 9700 gives 300 < 500, so destruction is due at 11000; otherwise
                    // it is due at 10150. A pause also grants one more frame through
                    // renderOnPause.
                    if (paused != pausedState) {
                        logDebug("pause changed to %s", paused);
                        pausedState = paused;
                        wakeUp = true;
                        if (pausedState) {
                            renderOnPause = true;
                            if (keepContextOnPause) {
                                destroyOnPausePending = true;
                                // wait longer if the surface was recreated just before
                                boolean recreatedRecently = SystemClock.elapsedRealtime() -
                                        lastUnbindTime
                                        < 500;
                                pauseAt = SystemClock.elapsedRealtime() +
                                        (recreatedRecently ? 1000 : 150);
                            }
                        } else {
                            destroyOnPausePending = false;
                        }
                        // Wakes callers waiting in onPause or onResume for paused to match
                        // pausedState.
                        lock.notifyAll();
                        waitTime = 0;
                    }

                    // Do we need to give up the EGL surface?
                    if (surfaceHolder == null) {
                        if (surfaceCreated) {
                            logDebug("helper.destroySurface");
                            eglHelper.destroySurface();
                            surfaceCreated = false;
                            gl = null;
                        }
                        lock.notifyAll();
                        waitTime = 0;
                    } else {
                        // Check if the EGL context is established, if not, establish a new one.
                        if (!eglStarted) {
                            logDebug("helper.start");
                            // surfaceFailures restarts at 0 so a fresh EGL start begins with the
                            // normal createGlSurface flag.
                            eglHelper.init();
                            wakeUp = true;
                            lock.notifyAll();
                            eglStarted = true;
                            waitTime = 0;
                            surfaceFailures = 0;
                        }

                        // A size change on an existing surface destroys it, so the block below
                        // recreates it; lastUnbindTime feeds the longer pause delay above.
                        if (eglStarted && surfaceCreated && sizeChanged) {
                            eglHelper.destroySurface();
                            wakeUp = true;
                            surfaceInvalid = false;
                            lastUnbindTime = SystemClock.elapsedRealtime();
                            logDebug("helper.recreateSurface: sizeChanged");
                            surfaceCreated = false;
                        }

                        // if need to recreate surface, and not yet recreated
                        if (!surfaceCreated && !surfaceInvalid && !pausedState) {
                            logDebug("helper.createSurface");
                            // The second argument becomes true after more than 10 consecutive
                            // failures.
                            gl = (GL10) eglHelper.createGlSurface(surfaceHolder, surfaceFailures > 10);

                            if (gl != null) {
                                lostSurface = false;
                                surfaceCreated = true;
                                tellRendererSurfaceCreated = true;
                                tellRendererSurfaceChanged = true;
                                wakeUp = true;
                                surfaceInvalid = false;
                                waitTime = 0;
                                surfaceFailures = 0;
                            } else {
                                logWarn("helper.createSurface failed, surfaceLost=%s", lostSurface);
                                if (eglHelper.egl.eglGetError() == EGL10.EGL_BAD_NATIVE_WINDOW) {
                                    logWarn("helper.createSurface failed with EGL_BAD_NATIVE_WINDOW",
                                            Thread.currentThread().getName());
                                    surfaceInvalid = true;
                                }
                                surfaceFailures++;
                                sleep(10);
                                // A failure that follows a lost swap terminates EGL, so the next
                                // pass calls init again.
                                if (lostSurface) {
                                    eglHelper.terminate();
                                    eglStarted = false;
                                    lostSurface = false;
                                    gl = null;
                                }
                            }
                            lock.notifyAll();
                        }

                        // The renderer always gets onSurfaceChanged after a size change, whether
                        // or not the surface was recreated.
                        if (sizeChanged) {
                            logDebug("size changed");
                            tellRendererSurfaceChanged = true;
                            sizeChanged = false;
                            wakeUp = true;
                            lock.notifyAll();
                            waitTime = 0;
                        }
                    }

                    // One event per pass; any left in the queue skip the timed wait on the
                    // following passes.
                    event = eventQueue.poll();

                    // The timed wait runs only right after a drawn frame with nothing pending,
                    // which paces continuous rendering.
                    if (waitTime > 0 && !wakeUp && framesToRender <= 0 && event == null) {
                        if (waitTime > 50) {
                            logDebug("wait(%s)", waitTime);
                        }
                        lock.wait(waitTime);
                        event = eventQueue.poll();
                    }

                    // Each wake-up buys exactly two frames.
                    if (wakeUp) {
                        wakeUp = false;
                        framesToRender = 2;
                    }

                    // A frame needs a surface of nonzero size, an unpaused state unless a size
                    // callback or the post-pause frame is owed, and either continuous mode or
                    // frames left. Example: after a pause with renderOnPause set, one frame is
                    // drawn, and its good swap clears renderOnPause.
                    renderNeeded = surfaceCreated && width > 0 && height > 0
                            && (!pausedState || tellRendererSurfaceChanged || renderOnPause)
                            && (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY || framesToRender > 0);

                    // The lock is left for a frame, an event, or an owed callback on an existing
                    // surface.
                    if (renderNeeded || event != null
                            || surfaceCreated && (tellRendererSurfaceCreated || tellRendererSurfaceChanged)) {
                        break;
                    }

                    // While a deferred destroy is pending, or a failed surface creation is owed a
                    // retry, poll every 25 ms instead of waiting indefinitely.
                    if (destroyOnPausePending || surfaceHolder != null && !surfaceCreated
                            && !surfaceInvalid && !pausedState) {
                        lock.wait(25);
                        // The break runs a full outer pass with renderNeeded false, then comes
                        // back to recheck the pending destroy or retry surface creation.
                        break;
                    }

                    logDebug("wait()");
                    // Waits until some setter, queueEvent or exit request calls notifyAll.
                    lock.wait();
                    waitTime = 0;
                }
            }

            if (event != null) {
                event.run();
            }

            if (surfaceCreated) {
                if (tellRendererSurfaceCreated) {
                    logDebug("renderer.onSurfaceCreated");
                    // Runs on this thread with the GL object from surface creation and the config
                    // held by eglHelper.
                    renderer.onSurfaceCreated(gl, eglHelper.config);
                    tellRendererSurfaceCreated = false;
                }

                if (tellRendererSurfaceChanged) {
                    logDebug("renderer.onSurfaceChanged");
                    renderer.onSurfaceChanged(gl, width, height);
                    tellRendererSurfaceChanged = false;
                }

                if (renderNeeded) {
                    renderer.onDrawFrame(gl);
                    Boolean result = eglHelper.swapBuffers();

                    if (result == Boolean.TRUE) {
                        // Only counts down to 0; in continuous mode drawing goes on regardless.
                        framesToRender = framesToRender > 0 ? framesToRender - 1 : framesToRender;
                        waitTime = frameDelay + renderInterval;
                        renderOnPause = false;
                        continue;
                    }

                    // The surface is destroyed on any failed swap. FALSE also terminates EGL so
                    // the next pass calls init again; any other value only marks the surface lost.
                    logWarn("helper.swap result = %s", result);
                    eglHelper.destroySurface();

                    if (result == Boolean.FALSE) {
                        eglHelper.terminate();
                        eglStarted = false;
                        gl = null;
                    } else {
                        lostSurface = true;
                    }

                    // Waits 250 ms before the loop tries to recreate the surface.
                    sleep(250);
                    renderOnPause = false;
                    waitTime = 0;
                    surfaceCreated = false;
                    continue;
                }
            }

            // Reached when no frame was drawn, so the next pass does no timed wait.
            waitTime = 0;
        }
    }

    public final void setSize(int w, int h) {
        synchronized (lock) {
            width = w;
            height = h;
            sizeChanged = true;
            wakeUp = true;
            // Clearing surfaceInvalid lets a surface rejected with EGL_BAD_NATIVE_WINDOW be tried
            // again at the new size.
            surfaceInvalid = false;
            lock.notifyAll();
        }
    }

    public final void setSurface(SurfaceHolder surface) {
        synchronized (lock) {
            this.surfaceHolder = surface;
            wakeUp = true;
            surfaceInvalid = false;
            lock.notifyAll();
        }
    }

    public final void clearSurface() {
        synchronized (lock) {
            // The loop drops the EGL surface on its next pass; this call does not wait for that.
            surfaceHolder = null;
            wakeUp = true;
            lock.notifyAll();
        }
    }

    /**
     * Set the rendering mode, one of the GLSurfaceView.RENDERMODE_X constants.
     * Defaults to RENDERMODE_CONTINUOUSLY.
     *
     * @param renderMode one of the RENDERMODE_X constants
     */
    public final void setRenderMode(int renderMode) {
        synchronized (lock) {
            this.renderMode = renderMode;
            wakeUp = true;
            lock.notifyAll();
        }
    }

    public final void requestRender() {
        synchronized (lock) {
            wakeUp = true;
            lock.notifyAll();
        }
    }

    public final void onPause() {
        synchronized (lock) {
            // Blocks until the loop has applied the pause or the thread has finished.
            paused = true;
            lock.notifyAll();
            while (paused != pausedState && !finished) {
                waitForChange();
            }
        }
    }

    public final void onResume() {
        synchronized (lock) {
            // Re-read so a changed preference applies to the next pause.
            keepContextOnPause = settings.getBoolean(PrefKeys.KEEP_CONTEXT_ON_PAUSE,
                    BooleanDefaults.KEEP_CONTEXT_ON_PAUSE);

            paused = false;
            wakeUp = true;
            lock.notifyAll();
            while (paused != pausedState && !finished) {
                waitForChange();
            }
        }
    }

    public final void queueEvent(Runnable event) {
        synchronized (lock) {
            eventQueue.add(event);
            lock.notifyAll();
        }
    }

    public final void requestExitAndWait() {
        // don't call this from GLThread thread or it is a guaranteed
        // deadlock!
        synchronized (lock) {
            // The loop checks exitRequested first on every pass, so exit wins over pending work,
            // and finished is set only after EGL is released.
            exitRequested = true;
            lock.notifyAll();
            while (!finished) {
                waitForChange();
            }
        }
    }

    /**
     * Interrupts are swallowed; each caller's while loop re-tests its own condition.
     */
    private void waitForChange() {
        try {
            lock.wait();
        } catch (final InterruptedException ignored) {
        }
    }

}
