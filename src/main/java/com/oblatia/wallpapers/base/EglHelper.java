package com.oblatia.wallpapers.base;

import android.view.SurfaceHolder;

import com.oblatia.wallpapers.utils.EglUtils;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

import unnamed.Log2;

/**  Helper class for managing EGL display, surfaces, and context. */
public final class EglHelper {

    /**
     * Kept between calls. init must run first, and terminate releases the context and display.
     */
    EGL10 egl;
    EGLDisplay display;
    EGLSurface surface;
    EGLConfig config;
    EGLContext context;
    private final GlRenderThread callbacks;

    public EglHelper(GlRenderThread callbacks) {
        this.callbacks = callbacks;
    }

    public final void init() {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (display == EGL10.EGL_NO_DISPLAY) {
            throw new RuntimeException("eglGetDisplay failed");
        }
        // eglInitialize writes the major and minor version into these two slots.
        int[] version = new int[2];
        if (!egl.eglInitialize(display, version)) {
            throw new RuntimeException("eglInitialize failed");
        }
        config = callbacks.configChooser.chooseConfig(egl, display);
        // Create an EGL context.
        context = callbacks.contextFactory.createContext(egl, display, config);
        // A failed context is nulled so terminate skips destroyContext, then failOnEgl throws.
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            context = null;
            failOnEgl("createContext");
        }

        // init never creates a surface. createGlSurface does.
        surface = null;
    }

    /**
     * Create an egl surface for the current SurfaceHolder surface. If a surface
     * already exists, destroy it before creating the new surface.
     *
     * @return a gl interface, or null if the construction failed.
     */
    public final GL createGlSurface(SurfaceHolder surfaceHolder, boolean allowFail) {
        if (egl == null) {
            throw new RuntimeException("egl not initialized");
        }
        if (display == null) {
            throw new RuntimeException("eglDisplay not initialized");
        }
        if (config == null) {
            throw new RuntimeException("mEglConfig not initialized");
        }

        // The old surface may still be current, so it is unbound before it is destroyed.
        if (surface != null && surface != EGL10.EGL_NO_SURFACE) {

            /*
             * Unbind and destroy the old EGL surface, if
             * there is one.
             */
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            callbacks.windowSurfaceFactory.destroySurface(egl, display, surface);
        }

        // Create an EGL surface we can render into.
        surface = callbacks.windowSurfaceFactory.createWindowSurface(egl,
                display, config, surfaceHolder);

        if (surface == null || surface == EGL10.EGL_NO_SURFACE) {
            // With allowFail true the failure throws. Otherwise null is returned.
            if (allowFail) {
                failOnEgl("eglCreateWindowSurface");
            }
            return null;
        }

        /*
         * Before we can issue GL commands, we need to make sure
         * the context is current and bound to a surface.
         */
        if (!egl.eglMakeCurrent(display, surface, surface, context)) {
            failOnEgl("eglMakeCurrent");
        }

        return context.getGL();
    }

    /**
     * Display the current render surface.
     *
     * @return true on success or an ignored error, false if the context was lost,
     *         null if the surface is no longer usable.
     */
    public final Boolean swapBuffers() {
        if (!egl.eglSwapBuffers(display, surface)) {
            int errorCode = egl.eglGetError();

            // BAD_ALLOC and BAD_NATIVE_WINDOW count as success. A bad surface gives null, a lost
            // context gives false, and any other error throws.
            switch (errorCode) {
                case EGL10.EGL_BAD_ALLOC:
                case EGL10.EGL_BAD_NATIVE_WINDOW:
                    // logged and ignored
                    Log2.debug("[%s] eglSwapBuffers returned EGL_BAD_NATIVE_WINDOW.", Thread.currentThread().getName());
                    break;
                case EGL10.EGL_BAD_CURRENT_SURFACE:
                case EGL10.EGL_BAD_SURFACE:
                    return null;
                case EGL11.EGL_CONTEXT_LOST:
                    return false;
                default:
                    throwEglFailure("eglSwapBuffers", errorCode);
                    break;
            }
        }
        return true;
    }

    /**
     * Calling this again does nothing once the surface is null. The context stays.
     */
    public final void destroySurface() {
        if (surface != null && surface != EGL10.EGL_NO_SURFACE) {
            egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE,
                    EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            callbacks.windowSurfaceFactory.destroySurface(egl, display, surface);
            surface = null;
        }
    }

    /**
     * The context is destroyed while its display is still initialized. The display is terminated
     * last.
     */
    public final void terminate() {
        if (context != null) {
            callbacks.contextFactory.destroyContext(egl, display, context);
            context = null;
        }
        if (display != null) {
            egl.eglTerminate(display);
            display = null;
        }
    }

    /**
     * eglGetError reports the last EGL error on this thread, so this must run right after the
     * failing call.
     */
    private void failOnEgl(String function) {
        int error = egl.eglGetError();
        throwEglFailure(function, error);
    }

    private static void throwEglFailure(String function, int error) {
        String message = "[" + Thread.currentThread().getName() + "] " + function + " failed: " + EglUtils.getErrorString(error);
        throw new RuntimeException(message);
    }


}
