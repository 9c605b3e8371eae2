/*
 * Renders a drawable once, at construction, into an ARGB_8888 bitmap that supplies the pixels and
 * size for every upload of the texture.
 */
package com.oblatia.egl.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Texture of a drawable resource, rendered into a bitmap at its intrinsic size.
 */
public class ResourceTexture extends GLTexture {

    private final Bitmap bitmap;

    public ResourceTexture(Context context, int drawableRes) {
        Drawable drawable = context.getResources().getDrawable(drawableRes);
        // A drawable with no intrinsic size reports -1, so each side is raised to at least one
        // pixel; a plain colour drawable becomes a 1×1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
    }

    @Override
    protected Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public int getWidth() {
        return bitmap.getWidth();
    }

    @Override
    public int getHeight() {
        return bitmap.getHeight();
    }
}
