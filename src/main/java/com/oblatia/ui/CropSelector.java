/*
 * Keeps the crop selection for CropImageView in the view's offset-translated drawing space, inside
 * bounds that are zoomed along with the image. Single-finger touches pick a drag mode from bit
 * flags: 1 move, 2 left, 4 right, 32 top, 64 bottom and 128 pinch. Both drags and the view's pinch
 * rebuild the rect from a startRect snapshot taken at gesture start. Every change goes through
 * clampRect, which enforces the minimum size, the bounds and any width-to-height limit before
 * committing to cropRect. draw darkens everything outside the selection with the stencil buffer
 * and can overlay a guide frame set by setFrame.
 */
package com.oblatia.ui;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.pelmetix.lib.utils.DensityUtils;
import com.pelmetix.lib.utils.ScreenUtils;
import com.oblatia.egl.ui.GLCanvas;
import com.oblatia.egl.ui.GLPaint;
import com.oblatia.egl.ui.ResourceTexture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL11;

import unnamed.ProviderIds;

final class CropSelector {

    /**
     * Hit tolerance for edges; also sets the minimum crop size (4 times it) and the padding the
     * view leaves in its fit zoom.
     */
    public int touchRadius;
    private int handleDp = 15;
    private ResourceTexture sideHandle, topHandle;

    final CropImageView view;

    private float density;

    CropSelector(CropImageView view) {
        this.view = view;
        touchRadius = DensityUtils.dpToPx(handleDp);

        sideHandle = createSprite(ProviderIds.cropHandleSide);
        topHandle = createSprite(ProviderIds.cropHandleTop);

        density = view.getHostContext().getResources().getDisplayMetrics().density;

        scale = 1.0f;
    }

    private ResourceTexture createSprite(int res) {
        return new ResourceTexture(view.getHostContext(), res);
    }

    /**
     * Fixed width-to-height ratio of the crop; zero or below means free.
     */
    private float aspectRatio = -1;

    /**
     * Image area in drawing coordinates: zero-based when set, then scaled about the pivot by
     * setZoom.
     */
    private RectF bounds = new RectF();
    private RectF cropRect = new RectF();

    /**
     * Zoom currently applied to bounds and cropRect, and the point it was applied about;
     * getCropRect reverses it.
     */
    private float scale;
    private PointF pivot = new PointF();

    /**
     * Takes unzoomed, zero-based bounds and rebuilds the default crop with the stored ratio; a
     * nonzero left or top throws.
     */
    public final void setBounds(RectF r) {
        if (Math.abs(r.left) > 1e-05 || Math.abs(r.top) > 1e-05) {
            throw new RuntimeException("Limits must be zero based");
        }

        bounds.set(r);
        setAspectRatio(aspectRatio);
    }

    private float ratioX = -1;
    private float ratioY = -1;
    /**
     * Smallest allowed width-to-height ratio, -1 when off; minSize holds the largest rect of that
     * ratio that fits the bounds.
     */
    private float ratioLimit = -1;
    private PointF minSize = new PointF();

    public final void setAspectRatio(float ratio) {
        aspectRatio = ratio;

        float w = bounds.width();
        float h = bounds.height();

        if (ratioLimit > 0) {

            // Largest ratioLimit rect inside the bounds, e.g. bounds 1000x800 with limit 2 give
            // 1000x500.
            if (bounds.width() / ratioLimit <= bounds.height()) {
                minSize.set(bounds.width(), bounds.width() / ratioLimit);
            } else {
                minSize.set(bounds.height() * ratioLimit, bounds.height());
            }
        }

        cropRect.setEmpty();

        if (ratio <= 0) {

            // Free ratio takes the whole bounds unless they are narrower than the limit, in which
            // case it takes minSize; with no limit (-1) the whole bounds are always chosen.
            if (bounds.width() / bounds.height() >= ratioLimit) {
                cropRect.right = bounds.width();
                cropRect.bottom = bounds.height();
            } else {
                cropRect.right = minSize.x;
                cropRect.bottom = minSize.y;
            }

        } else {

            // A fixed ratio uses the full width when the resulting height stays under 90% of the
            // bounds height, otherwise the full height: 1000x800 with ratio 1.5 gives 1000x667,
            // with ratio 1 gives 800x800.
            if (w / ratio < bounds.height() * 0.9) {
                cropRect.bottom = w / ratio;
                cropRect.right = w;
            } else {
                cropRect.right = h * ratio;
                cropRect.bottom = h;
            }

        }
        clampRect(cropRect);
        // Centers the rect in the bounds, which are no longer zero-based once zoomed.
        cropRect.offset(bounds.centerX() - cropRect.centerX(), bounds.centerY() - cropRect.centerY());

        view.invalidate();
    }

    /**
     * Reports the crop with the current zoom reversed about the stored pivot.
     */
    public final void getCropRect(RectF r) {
        r.set(cropRect);
        CropGeometry.scaleRect(r, 1 / scale, pivot);
    }

    private FloatBuffer vertexBuffer;

    /**
     * Current gesture flags, 0 when idle; 0x66 masks the four edge bits.
     */
    private int dragMode = 0;
    private PointF dragStart = new PointF();

    /**
     * Crop at gesture start; moves and resizes are computed from it plus the total finger travel.
     */
    private RectF startRect = new RectF();

    private boolean hasFlag(int flag) {
        return (dragMode & flag) != 0;
    }

    private PointF touchDelta = new PointF();

    public final boolean handleTouch(MotionEvent event, PointF offset) {
        if (offset == null) {
            return false;
        }
        boolean consumed = true;

        // Touch point moved into the drawing space cropRect lives in.
        touchDelta.set((event.getX() - offset.x), (event.getY() - offset.y));

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                PointF td = touchDelta;

                boolean xin = CropGeometry.isBetween(td.x, touchRadius, cropRect.left, cropRect.right);
                boolean yin = CropGeometry.isBetween(td.y, touchRadius, cropRect.top, cropRect.bottom);

                // When the point passes both isBetween tests, move is always set, and near the
                // left edge the 3 adds the left bit; e.g. near left and top gives 35, which the
                // edge rule below reduces to 34.
                int mode = 0;
                if (xin && yin) {

                    if (CropGeometry.isNear(td.x, touchRadius, cropRect.left)) {
                        mode |= 3;
                    } else {
                        mode |= 1;
                    }

                    if (CropGeometry.isNear(td.x, touchRadius, cropRect.right)) {
                        mode |= 1 << 2;
                    }

                    if (CropGeometry.isNear(td.y, touchRadius, cropRect.top)) {
                        mode |= 1 << 5;
                    }

                    if (CropGeometry.isNear(td.y, touchRadius, cropRect.bottom)) {
                        mode |= 1 << 6;
                    }

                }

                // grabbing an edge resizes instead of moving
                if ((mode & 0x66) != 0) {
                    mode &= ~1;
                }

                dragMode = mode;
                // Nothing was hit, so the event is left unconsumed for the view to pass on.
                if (dragMode == 0) {
                    consumed = false;
                }

                else {
                    dragStart.set(touchDelta);
                    startRect.set(cropRect);
                    view.invalidate();
                }
                break;

            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragMode = 0;
                view.invalidate();
                break;
            case MotionEvent.ACTION_MOVE: {
                // While idle or pinching (128), single-finger moves are ignored and reported
                // unconsumed.
                if (dragMode != 0 && dragMode != (1 << 7)) {

                    if ((dragMode & 0x66) != 0) {
                        PointF td = touchDelta;

                        float dx = td.x - dragStart.x;
                        float dy = td.y - dragStart.y;

                        RectF r = tempRect;

                        r.set(startRect);

                        // Only one edge follows the finger, checked in the order left, right, top,
                        // bottom. With a fixed ratio the adjacent side is recomputed, e.g. ratio 2
                        // and width 300 set the height to 150.
                        if ((dragMode & 1 << 1) != 0) {
                            r.left += dx;
                            if (aspectRatio > 0) {
                                r.bottom = r.top + (r.width()) / aspectRatio;
                            }
                        } else if ((dragMode & 1 << 2) != 0) {
                            r.right += dx;
                            if (aspectRatio > 0) {
                                r.bottom = r.top + (r.width()) / aspectRatio;
                            }
                        } else if ((dragMode & 1 << 5) != 0) {
                            r.top += dy;
                            if (aspectRatio > 0) {
                                r.right = r.left + (r.height()) * aspectRatio;
                            }
                        } else {
                            r.bottom += dy;
                            if (aspectRatio > 0) {
                                r.right = r.left + (r.height()) * aspectRatio;
                            }
                        }

                        clampRect(r);

                    } else if ((dragMode & 1) != 0) {
                        PointF td = touchDelta;

                        float x = td.x - dragStart.x;
                        float y = td.y - dragStart.y;

                        RectF r = tempRect;

                        r.set(startRect);
                        // Moving keeps the size; clampRect shifts the rect back inside the bounds.
                        r.offset(x, y);
                        clampRect(r);
                    }

                    view.invalidate();
                } else {
                    consumed = false;
                }
            }
            break;

            // A second finger ends the drag and leaves the event to the view's pinch handling.
            case MotionEvent.ACTION_POINTER_DOWN:
                dragMode = 0;
                view.invalidate();
                consumed = false;
                break;
            default:
                consumed = false;
        }

        return consumed;
    }

    public final void endDrag() {
        dragMode = 0;
    }

    /**
     * Snapshot for a pinch; mode 128 blocks single-finger moves until endDrag, the gesture ends or
     * a new touch begins.
     */
    public final void beginMove() {
        startRect.set(cropRect);
        dragMode = (1 << 7);
        view.invalidate();
    }

    private RectF tempRect = new RectF();

    /**
     * Grows the snapshot by a spacing change d, damped by 1.4 and split over both sides, with the
     * height following the ratio. E.g. d of 56 gives 40, so 20 on each side; with ratio 2 the
     * height gains 10 per side. A negative d shrinks the rect.
     */
    public final void growCrop(float d) {
        RectF r = tempRect;

        r.set(startRect);

        d = d / 1.4f;

        float dx = d / 2;

        float ar = aspectRatio;

        if (ar <= 0) {
            // A free ratio keeps the current crop's proportions.
            ar = cropRect.width() / cropRect.height();
        }

        float dy = dx / ar;

        r.inset(-dx, -dy);
        clampRect(r);

        view.invalidate();
    }

    private void clampRect(RectF r) {

        // Rects narrower or shorter than 4 times touchRadius (120 for touchRadius 30) are neither
        // clamped nor committed, so a drag or pinch stops shrinking the crop there.
        if (r.width() < touchRadius * 4 || r.height() < touchRadius * 4) {
            return;
        }

        // Oversize rects are trimmed from the right or bottom, and a fixed ratio is kept by
        // recomputing the other side.
        if (r.width() > bounds.width()) {
            r.right -= r.width() - bounds.width();
            if (aspectRatio > 0) {
                r.bottom = r.top + (r.width()) / aspectRatio;
            }
        }

        if (r.height() > bounds.height()) {
            r.bottom -= r.height() - bounds.height();
            if (aspectRatio > 0) {
                r.right = r.left + (r.height()) * aspectRatio;
            }
        }

        // Too-narrow rects are shortened or widened toward ratioLimit, capped at minSize,
        // depending on which edges are dragged (6 for left/right, 0x60 for top/bottom); e.g. limit
        // 1.5 and a 300x300 right drag give 300x200. The resulting ratio of limit to current shape
        // becomes the frame's aspect.
        if (ratioLimit > 0) {
            float current = r.width() / r.height();

            // Seeds the snapshot when no gesture has set one.
            if (startRect.isEmpty()) {
                startRect.set(r);
            }

            if (current < ratioLimit) {
                float h = r.height();
                float w = h * ratioLimit;
                float normalHeight = r.width() / ratioLimit;

                if ((dragMode & 6) != 0) {

                    if (normalHeight > minSize.y) {
                        r.right = r.left + minSize.x;
                        normalHeight = minSize.y;
                    }

                    r.bottom = r.top + normalHeight;
                }

                if ((dragMode & 6 << 4) != 0) {

                    if (w > minSize.x) {
                        r.bottom = r.top + minSize.y;
                        w = minSize.x;
                    }
                    r.right = r.left + w;
                }

                current = r.width() / r.height();
            }

            aspect = ratioLimit / current;
        }

        // Shifts the rect back inside the bounds without resizing; the trimming above makes it
        // fit.
        if (r.left < bounds.left) {
            r.offset(bounds.left - r.left, 0);
        }
        if (r.right > bounds.right) {
            r.offset(bounds.right - r.right, 0);
        }
        if (r.top < bounds.top) {
            r.offset(0, bounds.top - r.top);
        }
        if (r.bottom > bounds.bottom) {
            r.offset(0, bounds.bottom - r.bottom);
        }

        cropRect.set(r);
    }

    /**
     * Centers the sprite on the middle of the given rect, at alpha 1.0 while a drag is active and
     * 0.6 otherwise.
     */
    private static void drawHandle(boolean special, ResourceTexture sprite, GLCanvas canvas, float left, float top,
                                   float right, float bottom) {

        float hw = sprite.getWidth();
        float hh = sprite.getHeight();

        canvas.save();

        float xoff = (right - left) / 2;
        float yoff = (bottom - top) / 2;
        canvas.translate(left + xoff - hw / 2, top + yoff - hh / 2);

        canvas.setAlpha(0.6f + (special ? 0.4f : 0));
        canvas.drawTexture(sprite, 0, 0, sprite.getWidth(), sprite.getHeight());

        canvas.restore();
    }

    /**
     * Clears the stencil and sets it to 1 wherever the next draws land.
     */
    private static void enableStencilWrite(GL11 gl) {
        gl.glEnable(GL11.GL_STENCIL_TEST);
        gl.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        gl.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        gl.glStencilFunc(GL11.GL_ALWAYS, 1, 1);
    }

    /**
     * Draws only where the stencil is not 1 and leaves the stencil unchanged.
     */
    private static void enableStencilTest(GL11 gl) {
        gl.glEnable(GL11.GL_STENCIL_TEST);
        gl.glStencilFunc(GL11.GL_NOTEQUAL, 1, 1);
        gl.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
    }

    private static void disableStencil(GL11 gl) {
        gl.glDisable(GL11.GL_STENCIL_TEST);
    }

    private GLPaint borderStyle, shadowStyle;
    private RectF borderRect = new RectF();
    private RectF outerRect = new RectF();
    private RectF innerRect = new RectF();

    /**
     * Draws the guide frame, the shading outside the crop and the four edge handles, in that
     * order; each shading step first marks in the stencil the area it must spare.
     */
    public final void draw(GLCanvas canvas) {
        if (borderStyle == null) {
            borderStyle = new GLPaint();
            borderStyle.setColor(0xFF00FF00);
            borderStyle.setLineWidth(2f);
        }

        if (shadowStyle == null) {
            shadowStyle = new GLPaint(borderStyle);
            shadowStyle.setLineWidth(1f);
            shadowStyle.setColor(0xA000FF00);
        }

        GL11 gl = canvas.getGL();

        RectF border = borderRect;

        border.set(cropRect);
        float bor = 2f;
        // The border sits 2 units inside the crop so its lines stay within the selection.
        border.inset(bor, bor);

        RectF outer = this.outerRect;
        RectF inner = this.innerRect;

        outer.set(border);
        inner.set(border);

        // The guide frame is drawn only when aspect (from setFrame or clampRect) and frameScale
        // are both positive.
        if (aspect > 1e-05 && frameScale > 1e-05) {

            CropGeometry.fitRect(outer, aspect, frameScale);

            float wr = outer.width() / cropRect.height();
            float hr = outer.height() / cropRect.width();

            // The notched outline is drawn when both cross ratios (outer width over crop height,
            // outer height over crop width) are at most 1 and the frame is not hidden; otherwise a
            // plain rectangle is drawn.
            if (hr <= 1 && wr <= 1 && !frameHidden) {

                CropGeometry.fitRect(inner, hr, wr);

                // mark the frame in the stencil buffer, then shade the rest
                enableStencilWrite(gl);

                FloatBuffer b = vertexBuffer;

                if (b == null) {
                    // Holds twenty vertices read as ten consecutive pairs: 40 floats of 4 bytes,
                    // allocated once and reused.
                    b = ByteBuffer.allocateDirect(4 * 8 * 5)
                            .order(ByteOrder.nativeOrder()).asFloatBuffer();
                }

                b.position(0);

                // Traces the right side of outer down to inner.top, goes in around inner's right
                // edge and back out, then does the same on the left side; outer's top and bottom
                // edges are not traced.
                b.put(outer.right);
                b.put(outer.top);

                b.put(outer.right);
                b.put(inner.top);

                b.put(outer.right);
                b.put(inner.top);

                b.put(inner.right);
                b.put(inner.top);

                b.put(inner.right);
                b.put(inner.top);

                b.put(inner.right);
                b.put(inner.bottom);

                b.put(inner.right);
                b.put(inner.bottom);

                b.put(outer.right);
                b.put(inner.bottom);

                b.put(outer.right);
                b.put(inner.bottom);

                b.put(outer.right);
                b.put(outer.bottom);

                b.put(outer.left);
                b.put(outer.bottom);

                b.put(outer.left);
                b.put(inner.bottom);

                b.put(outer.left);
                b.put(inner.bottom);

                b.put(inner.left);
                b.put(inner.bottom);

                b.put(inner.left);
                b.put(inner.bottom);

                b.put(inner.left);
                b.put(inner.top);

                b.put(inner.left);
                b.put(inner.top);

                b.put(outer.left);
                b.put(inner.top);

                b.put(outer.left);
                b.put(inner.top);

                b.put(outer.left);
                b.put(outer.top);
                b.position(0);
                vertexBuffer = b;
                canvas.drawLines(vertexBuffer, borderStyle);

                // draw selection grid

                if (ScreenUtils.isLandscape()) {
                    canvas.drawLine(outer.left, inner.top, outer.right, inner.top, borderStyle);
                    canvas.drawLine(outer.left, inner.bottom, outer.right, inner.bottom, borderStyle);
                } else {
                    canvas.drawLine(outer.left, inner.top, outer.left, inner.bottom, borderStyle);
                    canvas.drawLine(outer.right, inner.top, outer.right, inner.bottom, borderStyle);
                }

                // Fills with color 0 mark outer and inner in the stencil, so the shade below
                // covers only the rest of the border.
                canvas.fillRect(outer, 0);
                canvas.fillRect(inner, 0);

                enableStencilTest(gl);

                canvas.fillRect(border, 0x40000000);

                disableStencil(gl);
            }

            else {
                // mark the frame in the stencil buffer, then shade the rest
                enableStencilWrite(gl);

                canvas.drawRect(outer, borderStyle);

                canvas.fillRect(outer, 0);

                enableStencilTest(gl);

                canvas.fillRect(border, 0x40000000);

                disableStencil(gl);
            }
        }

        // Masks the selection, then darkens the whole image area outside it, grown by bor on each
        // side.
        enableStencilWrite(gl);
        canvas.fillRect(border, 0);
        canvas.drawRect(border, borderStyle);

        enableStencilTest(gl);
        canvas.fillRect(bounds.left - bor, bounds.top - bor, bounds.right + bor, bounds.bottom + bor, 0x80000000);
        disableStencil(gl);

        // Any active gesture, pinch included, brightens all four handles.
        boolean special = dragMode != 0;

        hasFlag(1 << 5);

        // Top and bottom handles sit centered on their edges, side handles on the side midpoints.
        drawHandle(special, topHandle, canvas, cropRect.left, cropRect.top + 2, cropRect.right,
                cropRect.top);

        hasFlag(1 << 6);

        drawHandle(special, topHandle, canvas, cropRect.left, cropRect.bottom - 2, cropRect.right,
                cropRect.bottom);

        hasFlag(1 << 1);

        drawHandle(special, sideHandle, canvas, cropRect.left, cropRect.top, cropRect.left + 2,
                cropRect.bottom);

        hasFlag(1 << 2);

        drawHandle(special, sideHandle, canvas, cropRect.right, cropRect.top,
                cropRect.right - 2, cropRect.bottom);
    }

    /**
     * Applies the zoom change as a ratio to bounds, minSize and cropRect about pivot, so the
     * selection stays over the same image area; e.g. going from 1 to 2 doubles them. The PointF
     * itself is kept, not copied.
     */
    public final void setZoom(float scale, PointF pivot) {
        float diff = scale / this.scale;

        CropGeometry.scaleRect(bounds, diff, pivot);

        minSize.x = minSize.x * diff;
        minSize.y = minSize.y * diff;

        CropGeometry.scaleRect(cropRect, diff, pivot);

        this.scale = scale;
        this.pivot = pivot;
    }

    private float frameScale;
    private boolean frameHidden;
    private float aspect;

    /**
     * Sets the guide frame and clears any ratio limit; a scale below -0.5 hides the frame.
     */
    public final void setFrame(float ratio, float scale) {
        ratioX = -1;
        ratioY = -1;

        ratioLimit = -1;
        this.aspect = ratio;
        if (scale < -0.5) {
            frameScale = 1;
            frameHidden = true;
        } else {
            frameScale = scale;
            frameHidden = false;
        }

        view.invalidate();
    }

    /**
     * Nonpositive values only store the inputs. Otherwise the limit becomes ratioX/ratioY (16 and
     * 9 give about 1.78), the frame is hidden and the crop is rebuilt.
     */
    public final void setRatioLimits(float ratioX, float ratioY) {
        this.ratioX = ratioX;
        this.ratioY = ratioY;

        if (ratioX <= 0 || ratioY <= 0) {
            return;
        }

        frameHidden = true;
        frameScale = 1;
        ratioLimit = ratioX / ratioY;

        setAspectRatio(aspectRatio);
    }

}
