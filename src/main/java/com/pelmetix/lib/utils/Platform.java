package com.pelmetix.lib.utils;

/**
 * Platform capabilities; a second name for {@link DeviceInfo}'s flags.
 */
public final class Platform {

    /** True when the device supports OpenGL ES 2.0 or later. */
    public static final boolean hasGles2 = DeviceInfo.hasGles2;

    private Platform() {}
}
