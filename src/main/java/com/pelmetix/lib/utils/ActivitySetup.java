package com.pelmetix.lib.utils;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup an activity does first thing in onCreate, before any window feature is requested
 * or content is set.
 */
public final class ActivitySetup {

    private ActivitySetup() {}

    /** Asks for a hardware-accelerated window, which only takes effect before content is set. */
    public static void prepare(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    }
}
