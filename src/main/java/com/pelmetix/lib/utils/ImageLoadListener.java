package com.pelmetix.lib.utils;

import android.graphics.Bitmap;

/**
 * Called on the UI thread when an {@link ImageLoader} load ends; bitmap is null when it failed.
 */
public interface ImageLoadListener {

    void onImageLoaded(String uri, Bitmap bitmap, Object tag);
}
