package com.oblatia.wallpapers.utils;

/**
 * EGL helpers under the name EglHelper uses.
 */
public final class EglUtils {

    private EglUtils() {}

    /** The name of an EGL error code, as WallpaperUtils.eglErrorName gives it. */
    public static String getErrorString(int errorCode) {
        return WallpaperUtils.eglErrorName(errorCode);
    }
}
