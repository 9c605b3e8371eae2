package com.oblatia.egl.ui;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL11;

/**
 * A bitmap drawn by GLCanvas. It is uploaded on the GL thread the first time it is drawn (again
 * after the GL context was recreated) into a power-of-two texture; recycle frees the texture name.
 */
public abstract class GLTexture {

    private int id;
    private GLCanvas canvas;
    private int textureWidth, textureHeight;

    /** The pixels to upload, or null when there are none. */
    protected abstract Bitmap getBitmap();

    public abstract int getWidth();

    public abstract int getHeight();

    /** Binds the texture for drawing, uploading it first if needed; false when it has no pixels. */
    final boolean bind(GLCanvas canvas) {
        GL11 gl = canvas.getGL();
        if (id == 0 || this.canvas != canvas) {
            Bitmap bitmap = getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return false;
            }
            textureWidth = nextPowerOfTwo(bitmap.getWidth());
            textureHeight = nextPowerOfTwo(bitmap.getHeight());
            id = canvas.generateTexture();
            this.canvas = canvas;
            gl.glBindTexture(GL11.GL_TEXTURE_2D, id);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
            int format = GLUtils.getInternalFormat(bitmap);
            gl.glTexImage2D(GL11.GL_TEXTURE_2D, 0, format, textureWidth, textureHeight, 0, format,
                    GLUtils.getType(bitmap), null);
            GLUtils.texSubImage2D(GL11.GL_TEXTURE_2D, 0, 0, 0, bitmap);
        } else {
            gl.glBindTexture(GL11.GL_TEXTURE_2D, id);
        }
        return true;
    }

    /** The part of the texture the bitmap fills, horizontally. */
    final float getRight() {
        return textureWidth > 0 ? (float) getWidth() / textureWidth : 0;
    }

    /** The part of the texture the bitmap fills, vertically. */
    final float getBottom() {
        return textureHeight > 0 ? (float) getHeight() / textureHeight : 0;
    }

    /** Frees the GL texture (on the GL thread's next frame); a later draw uploads it again. */
    public void recycle() {
        if (id != 0 && canvas != null) {
            canvas.deleteTexture(id);
        }
        id = 0;
        canvas = null;
    }

    private static int nextPowerOfTwo(int n) {
        int p = 1;
        while (p < n) {
            p <<= 1;
        }
        return p;
    }
}
