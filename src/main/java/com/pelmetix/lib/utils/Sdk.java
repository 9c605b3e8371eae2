package com.pelmetix.lib.utils;

import android.os.Build;

/**
 * API-level flags of the running platform.
 */
public final class Sdk {

    /** API 9 or later. */
    public static final boolean hasGingerbread = Build.VERSION.SDK_INT >= 9;

    /** API 16 or later. */
    public static final boolean hasJellyBean = Build.VERSION.SDK_INT >= 16;

    private Sdk() {}
}
