package com.oblatia.egl.ui;

/**
 * Stroke style of GLCanvas lines and outlines: an ARGB colour and a line width in pixels.
 */
public class GLPaint {

    private int color;
    private float lineWidth = 1f;

    public GLPaint() {
    }

    public GLPaint(GLPaint other) {
        color = other.color;
        lineWidth = other.lineWidth;
    }

    public void setColor(int argb) {
        color = argb;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
