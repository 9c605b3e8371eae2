package com.oblatia.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Rect and touch arithmetic of the crop frame.
 */
final class CropGeometry {

    private CropGeometry() {
    }

    /** Scales r by s about pivot (the origin when pivot is null). */
    static void scaleRect(RectF r, float s, PointF pivot) {
        float px = pivot != null ? pivot.x : 0;
        float py = pivot != null ? pivot.y : 0;
        r.set(px + (r.left - px) * s, py + (r.top - py) * s, px + (r.right - px) * s,
                py + (r.bottom - py) * s);
    }

    /** Distance between pointers 0 and 1; 0 with fewer than two pointers. */
    static float pointerSpacing(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0;
        }
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    /** v lies in [lo - r, hi + r]. */
    static boolean isBetween(float v, float r, float lo, float hi) {
        return v >= lo - r && v <= hi + r;
    }

    /** v lies within r of edge. */
    static boolean isNear(float v, float r, float edge) {
        return Math.abs(v - edge) <= r;
    }

    /**
     * Scales r about its centre, the width by widthScale and the height by heightScale: the part of
     * the frame a view of another aspect shows (the frame guide).
     */
    static void fitRect(RectF r, float widthScale, float heightScale) {
        float cx = r.centerX();
        float cy = r.centerY();
        float hw = r.width() * widthScale / 2;
        float hh = r.height() * heightScale / 2;
        r.set(cx - hw, cy - hh, cx + hw, cy + hh);
    }
}
