package com.pelmetix.lib.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

import tiny.lib.misc.AppContext;

/**
 * Screen metrics of the default display.
 */
public final class DisplayUtils {

    private DisplayUtils() {}

    private static Display getDisplay() {
        WindowManager wm = (WindowManager) AppContext.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    /** The size of the area apps can use, in pixels; a new Point each call. */
    public static Point getScreenSize() {
        Point size = new Point();
        getDisplay().getSize(size);
        return size;
    }

    /** The full display size including system decorations, when it can be read; else getScreenSize. */
    private static Point getRealScreenSize() {
        Point size = new Point();
        if (isRealSizeAvailable()) {
            getDisplay().getRealSize(size);
        } else {
            getDisplay().getSize(size);
        }
        return size;
    }

    public static boolean isLandscape() {
        return AppContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** The short side of the screen in pixels (e.g. 720); real=true measures the real size. */
    public static int getBaseSize(boolean real) {
        Point size = real ? getRealScreenSize() : getScreenSize();
        return Math.min(size.x, size.y);
    }

    /** True when the real (with decorations) display size can be read: Display.getRealSize, API 17. */
    public static boolean isRealSizeAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
}
