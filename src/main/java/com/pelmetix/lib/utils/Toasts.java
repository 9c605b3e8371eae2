package com.pelmetix.lib.utils;

import android.widget.Toast;

import tiny.lib.misc.AppContext;

/**
 * Short toasts that can be asked for from any thread: each is posted to the main Looper.
 */
public final class Toasts {

    private Toasts() {}

    public static void show(final int resId) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(final CharSequence text) {
        AppContext.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
