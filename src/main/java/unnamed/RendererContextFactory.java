package unnamed;

import android.opengl.GLSurfaceView;

import com.oblatia.wallpapers.base.WallpaperRenderer;
import com.oblatia.wallpapers.utils.EglUtils;
import com.pelmetix.lib.utils.DeviceInfo;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Creates the renderer's EGL context (client version 2 where the device has GLES2) and destroys
 * it. The other context factories are this one under other names.
 */
public class RendererContextFactory implements GLSurfaceView.EGLContextFactory {

    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    /** The context does not depend on the renderer. */
    public void setRenderer(WallpaperRenderer renderer) {
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        int[] attribs = {EGL_CONTEXT_CLIENT_VERSION, DeviceInfo.hasGles2 ? 2 : 1, EGL10.EGL_NONE};
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribs);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        if (!egl.eglDestroyContext(display, context)) {
            throw new RuntimeException("eglDestroyContext failed: " + EglUtils.getErrorString(egl.eglGetError()));
        }
    }
}
