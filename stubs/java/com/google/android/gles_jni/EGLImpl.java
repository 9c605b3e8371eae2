/*
 * Stand-in for the device's EGL (com.google.android.gles_jni.EGLImpl of android.jar, which needs
 * the platform's native EGL library): a display, one RGBA8888 config with a 16-bit depth and an
 * 8-bit stencil buffer, a context and window surfaces that all succeed, and buffer swaps that do
 * nothing. It comes before android-all on the class path and is loaded by the application class
 * loader, beside javax.microedition.khronos.egl (EGLContext.getEGL() returns it): nothing in the
 * app names it.
 */
package com.google.android.gles_jni;

import java.util.concurrent.atomic.AtomicLong;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class EGLImpl implements EGL10 {

    private final AtomicLong handles = new AtomicLong(1);
    private final EGLDisplayImpl display = new EGLDisplayImpl(1);
    private final EGLConfigImpl config = new EGLConfigImpl(1);

    @Override
    public EGLDisplay eglGetDisplay(Object nativeDisplay) {
        return display;
    }

    @Override
    public boolean eglInitialize(EGLDisplay display, int[] version) {
        if (version != null && version.length >= 2) {
            version[0] = 1;
            version[1] = 4;
        }
        return true;
    }

    @Override
    public boolean eglTerminate(EGLDisplay display) {
        return true;
    }

    @Override
    public boolean eglChooseConfig(EGLDisplay display, int[] attribs, EGLConfig[] configs, int size, int[] count) {
        if (configs != null && size > 0) {
            configs[0] = config;
        }
        if (count != null) {
            count[0] = 1;
        }
        return true;
    }

    @Override
    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int size, int[] count) {
        return eglChooseConfig(display, null, configs, size, count);
    }

    @Override
    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        switch (attribute) {
            case EGL_RED_SIZE:
            case EGL_GREEN_SIZE:
            case EGL_BLUE_SIZE:
            case EGL_ALPHA_SIZE:
            case EGL_STENCIL_SIZE:
                value[0] = 8;
                break;
            case EGL_DEPTH_SIZE:
                value[0] = 16;
                break;
            default:
                value[0] = 0;
                break;
        }
        return true;
    }

    @Override
    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribs) {
        return new EGLContextImpl(handles.incrementAndGet());
    }

    @Override
    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
        return true;
    }

    @Override
    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribs) {
        return new EGLSurfaceImpl(handles.incrementAndGet());
    }

    @Override
    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribs) {
        return new EGLSurfaceImpl(handles.incrementAndGet());
    }

    @Override
    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribs) {
        return new EGLSurfaceImpl(handles.incrementAndGet());
    }

    @Override
    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) {
        return true;
    }

    @Override
    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
        return true;
    }

    @Override
    public EGLContext eglGetCurrentContext() {
        return EGL_NO_CONTEXT;
    }

    @Override
    public EGLDisplay eglGetCurrentDisplay() {
        return EGL_NO_DISPLAY;
    }

    @Override
    public EGLSurface eglGetCurrentSurface(int readdraw) {
        return EGL_NO_SURFACE;
    }

    @Override
    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    @Override
    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) {
        value[0] = 0;
        return true;
    }

    @Override
    public String eglQueryString(EGLDisplay display, int name) {
        return "";
    }

    @Override
    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
        // A display shows a new frame about every 16 ms; the swap waits for it.
        try {
            Thread.sleep(16);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @Override
    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) {
        return true;
    }

    @Override
    public boolean eglWaitGL() {
        return true;
    }

    @Override
    public boolean eglWaitNative(int engine, Object bindTarget) {
        return true;
    }

    @Override
    public boolean eglReleaseThread() {
        return true;
    }

    @Override
    public int eglGetError() {
        return EGL_SUCCESS;
    }
}
