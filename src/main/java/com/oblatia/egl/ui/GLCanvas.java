/*
 * Turns 2D drawing calls into OpenGL ES 1.1 fixed-function calls. Each draw fills a client-side
 * float buffer with x, y vertices, sets a premultiplied colour scaled by the current alpha, and
 * calls glDrawArrays. save and restore keep two stacks: the flags of every save, and alphas only
 * for saves that include the alpha bit. The matrix part uses GL's own modelview stack instead.
 * GLTexture binds itself through this canvas, which hands out texture names and queues their
 * deletion until the next frame.
 */
package com.oblatia.egl.ui;

import android.graphics.RectF;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL11;

/**
 * 2D drawing over OpenGL ES 1.1 for a GLView tree, in pixels with the origin at the top-left, with
 * a stack of saved matrices and alphas. Colours are ARGB and drawn premultiplied. Used on the GL
 * thread only, except deleteTexture.
 */
public class GLCanvas {

    public static final int SAVE_FLAG_ALPHA = 0x01;
    public static final int SAVE_FLAG_MATRIX = 0x02;
    /**
     * Every bit is set, so it includes both the alpha and the matrix flag.
     */
    public static final int SAVE_FLAG_ALL = 0xFFFFFFFF;

    private final GL11 gl;
    /**
     * Direct, native-order buffers, because GL reads client arrays outside the Java heap; eight
     * floats hold four x, y points. Each draw rewrites them, and GL reads them within that same
     * glDrawArrays call.
     */
    private final FloatBuffer vertices = allocate(8);
    private final FloatBuffer texCoords = allocate(8);

    private float alpha = 1f;
    /**
     * One entry per save. savedAlphas only grows on saves with the alpha bit, so restore pops it
     * only when the popped flags say so.
     */
    private final ArrayList saveFlags = new ArrayList();
    private final ArrayList savedAlphas = new ArrayList();

    /** Texture names recycled from any thread, deleted at the next frame. */
    private final ArrayList deletedTextures = new ArrayList();
    private final int[] name = new int[1];

    GLCanvas(GL11 gl) {
        this.gl = gl;
        gl.glDisable(GL11.GL_LIGHTING);
        gl.glDisable(GL11.GL_DEPTH_TEST);
        gl.glDisable(GL11.GL_CULL_FACE);
        gl.glDisable(GL11.GL_DITHER);
        gl.glEnable(GL11.GL_BLEND);
        // Source factor ONE expects colours already multiplied by their alpha, which draw and
        // drawTexture supply.
        gl.glBlendFunc(GL11.GL_ONE, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // MODULATE multiplies texels by the current colour, so the colour set in drawTexture fades
        // the texture by the current alpha.
        gl.glTexEnvf(GL11.GL_TEXTURE_ENV, GL11.GL_TEXTURE_ENV_MODE, GL11.GL_MODULATE);
        gl.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        gl.glClearColor(0, 0, 0, 1);
        gl.glClearStencil(0);
    }

    private static FloatBuffer allocate(int floats) {
        return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /** Sets the viewport and a projection of width x height pixels, y pointing down. */
    void setSize(int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL11.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom is height and top is 0, so y grows downwards and one unit is one pixel.
        gl.glOrthof(0, width, height, 0, -1, 1);
        gl.glMatrixMode(GL11.GL_MODELVIEW);
        gl.glLoadIdentity();
        // A new size starts from full alpha and empty save stacks.
        alpha = 1f;
        saveFlags.clear();
        savedAlphas.clear();
    }

    public GL11 getGL() {
        return gl;
    }

    public void clear() {
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT | GL11.GL_STENCIL_BUFFER_BIT);
    }

    public void save() {
        save(SAVE_FLAG_ALL);
    }

    public void save(int flags) {
        if ((flags & SAVE_FLAG_ALPHA) != 0) {
            savedAlphas.add(Float.valueOf(alpha));
        }
        if ((flags & SAVE_FLAG_MATRIX) != 0) {
            gl.glPushMatrix();
        }
        saveFlags.add(Integer.valueOf(flags));
    }

    public void restore() {
        if (saveFlags.isEmpty()) {
            throw new IllegalStateException("restore without save");
        }
        int flags = ((Integer) saveFlags.remove(saveFlags.size() - 1)).intValue();
        if ((flags & SAVE_FLAG_ALPHA) != 0) {
            alpha = ((Float) savedAlphas.remove(savedAlphas.size() - 1)).floatValue();
        }
        if ((flags & SAVE_FLAG_MATRIX) != 0) {
            gl.glPopMatrix();
        }
    }

    public void translate(float x, float y) {
        gl.glTranslatef(x, y, 0);
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void drawTexture(GLTexture texture, int x, int y, int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        gl.glEnable(GL11.GL_TEXTURE_2D);
        if (texture.bind(this)) {
            float u = texture.getRight();
            float v = texture.getBottom();
            // The corners follow putQuad's order: top-left, top-right, bottom-left, bottom-right.
            // u and v stop short of 1 when the bitmap was padded; a 100-pixel-wide bitmap in a
            // 128-pixel texture gives u = 0.78125.
            texCoords.put(0).put(0).put(u).put(0).put(0).put(v).put(u).put(v).position(0);
            gl.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            gl.glTexCoordPointer(2, GL11.GL_FLOAT, 0, texCoords);
            // Premultiplied white at the current alpha: all four components equal alpha.
            gl.glColor4f(alpha, alpha, alpha, alpha);
            putQuad(x, y, x + width, y + height);
            gl.glVertexPointer(2, GL11.GL_FLOAT, 0, vertices);
            gl.glDrawArrays(GL11.GL_TRIANGLE_STRIP, 0, 4);
            // Texture coordinates stay enabled only for this draw, because the untextured draws
            // send none.
            gl.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        }
        gl.glDisable(GL11.GL_TEXTURE_2D);
    }

    public void drawLine(float x1, float y1, float x2, float y2, GLPaint paint) {
        vertices.put(x1).put(y1).put(x2).put(y2).position(0);
        draw(GL11.GL_LINES, vertices, 2, paint.getColor(), paint);
    }

    /** Draws GL_LINES through the buffer's remaining x, y pairs. */
    public void drawLines(FloatBuffer xyPairs, GLPaint paint) {
        draw(GL11.GL_LINES, xyPairs, xyPairs.remaining() / 2, paint.getColor(), paint);
    }

    /** The outline of the rect. */
    public void drawRect(RectF r, GLPaint paint) {
        vertices.put(r.left).put(r.top).put(r.right).put(r.top)
                .put(r.right).put(r.bottom).put(r.left).put(r.bottom).position(0);
        draw(GL11.GL_LINE_LOOP, vertices, 4, paint.getColor(), paint);
    }

    public void fillRect(RectF r, int argb) {
        fillRect(r.left, r.top, r.right, r.bottom, argb);
    }

    /** A fully transparent colour still draws its fragments: the crop frame writes its stencil mask that way. */
    public void fillRect(float left, float top, float right, float bottom, int argb) {
        putQuad(left, top, right, bottom);
        draw(GL11.GL_TRIANGLE_STRIP, vertices, 4, argb, null);
    }

    private void putQuad(float left, float top, float right, float bottom) {
        vertices.put(left).put(top).put(right).put(top)
                .put(left).put(bottom).put(right).put(bottom).position(0);
    }

    private void draw(int mode, FloatBuffer buffer, int count, int argb, GLPaint paint) {
        if (paint != null) {
            gl.glLineWidth(paint.getLineWidth());
        }
        // With 0x80FF0000 at alpha 0.5, a = 128/255 × 0.5 ≈ 0.251 and p = a/255. Red becomes 255 ×
        // p ≈ 0.251 and green and blue stay 0, so the colour arrives premultiplied.
        float a = (argb >>> 24) / 255f * alpha;
        float p = a / 255f;
        gl.glColor4f(((argb >> 16) & 0xFF) * p, ((argb >> 8) & 0xFF) * p, (argb & 0xFF) * p, a);
        gl.glVertexPointer(2, GL11.GL_FLOAT, 0, buffer);
        gl.glDrawArrays(mode, 0, count);
    }

    int generateTexture() {
        // Reuses the one-element name array; callers are on the GL thread.
        gl.glGenTextures(1, name, 0);
        return name[0];
    }

    /** Frees a texture name from any thread; it is deleted at the next frame. */
    void deleteTexture(int id) {
        synchronized (deletedTextures) {
            deletedTextures.add(Integer.valueOf(id));
        }
    }

    /** Called at the start of each frame on the GL thread. */
    void deleteRecycledTextures() {
        // This holds the same lock as deleteTexture, so an id added from another thread can't slip
        // in between the loop and clear() and be dropped undeleted.
        synchronized (deletedTextures) {
            for (int i = 0; i < deletedTextures.size(); i++) {
                name[0] = ((Integer) deletedTextures.get(i)).intValue();
                gl.glDeleteTextures(1, name, 0);
            }
            deletedTextures.clear();
        }
    }
}
