package com.pelmetix.lib.utils;

import android.graphics.Point;

/**
 * Screen metrics; a second name for {@link DisplayUtils}.
 */
public final class ScreenUtils {

    private ScreenUtils() {}

    /** A new Point each call, so callers may change it. */
    public static Point getScreenSize() {
        return DisplayUtils.getScreenSize();
    }

    public static boolean isLandscape() {
        return DisplayUtils.isLandscape();
    }
}
