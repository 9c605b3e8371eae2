package com.pelmetix.lib.utils;

import android.content.Context;
import android.util.TypedValue;

import tiny.lib.misc.AppContext;

/**
 * Screen density conversions and density-dependent theme resources.
 */
public final class DensityUtils {

    private DensityUtils() {}

    /** dp to pixels at the screen's density, rounded. */
    public static int dpToPx(int dp) {
        return Math.round(dp * AppContext.getResources().getDisplayMetrics().density);
    }

    /** The theme's selector drawable for clickable rows (selectableItemBackground), or 0. */
    public static int getSelectorRes(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)) {
            return value.resourceId;
        }
        return 0;
    }
}
