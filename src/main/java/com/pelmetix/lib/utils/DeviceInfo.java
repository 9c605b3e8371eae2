package com.pelmetix.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import tiny.lib.misc.AppContext;

/**
 * Facts about the device's hardware.
 */
public final class DeviceInfo {

    /** True when the device supports OpenGL ES 2.0 or later. */
    public static final boolean hasGles2 = readGles2();

    private DeviceInfo() {}

    private static boolean readGles2() {
        ActivityManager am = (ActivityManager) AppContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am != null ? am.getDeviceConfigurationInfo() : null;
        return info != null && info.reqGlEsVersion >= 0x20000;
    }
}
