package unnamed;

import android.opengl.GLSurfaceView;

import com.oblatia.wallpapers.base.WallpaperRenderer;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the window surface the renderer draws on. A window EGL refuses gives null,
 * and the GL thread tries again. The other surface factories are this one under other names.
 */
public class WallpaperWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {

    /** The surface does not depend on the renderer. */
    public void setRenderer(WallpaperRenderer renderer) {
    }

    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
        try {
            return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        } catch (IllegalArgumentException e) {
            Log2.error("eglCreateWindowSurface", e);
            return null;
        }
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
        egl.eglDestroySurface(display, surface);
    }
}
