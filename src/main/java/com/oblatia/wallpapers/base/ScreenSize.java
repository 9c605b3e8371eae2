package com.oblatia.wallpapers.base;

/**
 * Screen size classes handed to native code (the Configuration.SCREENLAYOUT_SIZE_* values).
 */
public final class ScreenSize {

    public static final int SMALL = 1;
    public static final int NORMAL = 2;
    public static final int LARGE = 3;
    public static final int XLARGE = 4;

    private ScreenSize() {}
}
