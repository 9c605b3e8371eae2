package com.pelmetix.lib.utils;

/**
 * Toast helpers under the names some callers use; {@link Toasts} does the work.
 */
public final class ToastUtils {

    private ToastUtils() {}

    public static void show(int resId) {
        Toasts.show(resId);
    }

    public static void show(CharSequence text) {
        Toasts.show(text);
    }

    public static void showResource(int resId) {
        Toasts.show(resId);
    }

    public static void showToast(int resId) {
        Toasts.show(resId);
    }

    public static void showToast(CharSequence text) {
        Toasts.show(text);
    }
}
