package com.pelmetix.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

/**
 * A decoded image for GL display: a bitmap downsampled to fit the texture size limit, plus the
 * size of the original image (crop bounds are mapped back to source pixels through it).
 */
public class HbImage {

    /** Neither side of the bitmap exceeds this (a texture size every GL device supports). */
    private static final int MAX_TEXTURE_SIZE = 2048;

    private final Bitmap bitmap;
    private final int sourceWidth;
    private final int sourceHeight;

    private HbImage(Bitmap bitmap, int sourceWidth, int sourceHeight) {
        this.bitmap = bitmap;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
    }

    /** Decodes the image at uri (any form ImageLoader accepts); an invalid image if that fails. */
    public static HbImage decode(Uri uri) {
        Point source = new Point();
        Bitmap bitmap = uri == null ? null : ImageLoader.decode(uri.toString(), MAX_TEXTURE_SIZE, source);
        return new HbImage(bitmap, source.x, source.y);
    }

    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled() && sourceWidth > 0 && sourceHeight > 0;
    }

    /** The pixels, for the texture upload. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public int getWidth() {
        return bitmap != null ? bitmap.getWidth() : 0;
    }

    public int getHeight() {
        return bitmap != null ? bitmap.getHeight() : 0;
    }
}
