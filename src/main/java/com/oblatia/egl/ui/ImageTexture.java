package com.oblatia.egl.ui;

import android.graphics.Bitmap;

import com.pelmetix.lib.utils.HbImage;

/**
 * Texture of a decoded HbImage's bitmap (which the image keeps owning).
 */
public class ImageTexture extends GLTexture {

    private final HbImage image;

    public ImageTexture(HbImage image) {
        this.image = image;
    }

    @Override
    protected Bitmap getBitmap() {
        return image.getBitmap();
    }

    @Override
    public int getWidth() {
        return image.getWidth();
    }

    @Override
    public int getHeight() {
        return image.getHeight();
    }
}
