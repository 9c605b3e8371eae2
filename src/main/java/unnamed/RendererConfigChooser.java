package unnamed;

import android.opengl.GLSurfaceView;

import com.oblatia.wallpapers.base.WallpaperRenderer;
import com.pelmetix.lib.utils.DeviceInfo;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses the renderer's EGL config: RGB888 with a 16-bit depth buffer, ES2-renderable where the
 * device has GLES2, else RGB565; null when neither exists. The other config choosers are this
 * one under other names.
 */
public class RendererConfigChooser implements GLSurfaceView.EGLConfigChooser {

    private static final int EGL_OPENGL_ES2_BIT = 4;

    /** The config does not depend on the renderer. */
    public void setRenderer(WallpaperRenderer renderer) {
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        EGLConfig config = choose(egl, display, 8, 8, 8);
        if (config == null) {
            config = choose(egl, display, 5, 6, 5);
        }
        return config;
    }

    private static EGLConfig choose(EGL10 egl, EGLDisplay display, int red, int green, int blue) {
        int[] attribs = {
                EGL10.EGL_RED_SIZE, red, EGL10.EGL_GREEN_SIZE, green, EGL10.EGL_BLUE_SIZE, blue,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, DeviceInfo.hasGles2 ? EGL_OPENGL_ES2_BIT : 1,
                EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
            return null;
        }
        return configs[0];
    }
}
