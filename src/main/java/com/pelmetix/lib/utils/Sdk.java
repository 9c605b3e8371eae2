package com.pelmetix.lib.utils;

import android.os.Build;

/**
 * API-level flags of the running platform.
 */
public final class Sdk {

    /** API 9 or later. */
    public static final boolean hasGingerbread = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;

    /** API 16 or later. */
    public static final boolean hasJellyBean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

    private Sdk() {}
}
