/*
 * Shows an HbImage as a GL texture with a CropSelector overlay and turns the selection back into
 * source-image pixels. setImage and size changes seen by onLayout both go through layoutImage.
 * layoutImage waits until the view has a size, centers the image with offset and picks a
 * fit-to-view zoom that it shares with the selector. onDraw draws the image and the selector in
 * the same offset-translated space, so touch points reach the selector with offset subtracted. A
 * change in two-finger spacing grows or shrinks the crop, while single-finger drags are left to
 * the selector.
 */
package com.oblatia.ui;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.pelmetix.lib.utils.HbImage;
import com.oblatia.egl.ui.GLCanvas;
import com.oblatia.egl.ui.GLTexture;
import com.oblatia.egl.ui.GLView;
import com.oblatia.egl.ui.ImageTexture;

public class CropImageView extends GLView {

    private static final String TAG = CropImageView.class.getSimpleName();

    private Context context;

    private int viewWidth, viewHeight;

    private HbImage image;
    private GLTexture texture;
    private int imageWidth, imageHeight;

    /**
     * Zero-based image rect in getWidth/getHeight units; the selector's bounds start from it at
     * zoom 1.
     */
    private RectF fitBounds;

    /**
     * Full rect in source-pixel units, used by getCropBounds as the output image rect and as the
     * clip.
     */
    private RectF imageBounds;

    private PointF offset;
    private CropSelector cropHelper;

    private float scale;
    private PointF center;

    private RectF tempRect = new RectF();

    private float touchSlop;

    public CropImageView(Context context) {
        this.context = context;
        touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        cropHelper = new CropSelector(this);
    }

    public final void setAspectRatio(float ratio) {
        cropHelper.setAspectRatio(ratio);
    }

    protected final Context getHostContext() {
        return context;
    }

    public final void setImage(HbImage image) {
        this.image = image;

        if (texture != null) {
            texture.recycle();
            texture = null;
        }

        layoutImage();
        requestLayout();

        invalidate();
    }

    private void layoutImage() {
        if (image == null) {
            return;
        }
        if (!image.isValid()) {
            return;
        }

        if (viewWidth <= 0 || viewHeight <= 0) {
            // laid out again once the view has a size
            return;
        }

        imageBounds = new RectF(0, 0, image.getSourceWidth(), image.getSourceHeight());

        imageWidth = image.getWidth();
        imageHeight = image.getHeight();

        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }

        fitBounds = new RectF(0, 0, imageWidth, imageHeight);
        center = new PointF(imageWidth / 2, imageHeight / 2);

        // Brings the selector's zoom back to 1 before it receives fitBounds, so the later fit zoom
        // scales those bounds from their unzoomed size.
        setScale(1.0f);

        cropHelper.setBounds(fitBounds);

        // A relayout replaces the texture, so the old one is recycled first.
        if (texture != null) {
            texture.recycle();
        }
        texture = new ImageTexture(image);

        if (image == null) {
            return;
        }
        if (!image.isValid()) {
            return;
        }
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }

        // Offset centers the unzoomed image, and zoom pivots about the image center, so the zoomed
        // image stays centered too; e.g. view 1080x1920 and image 1000x1500 give offset (40, 210),
        // putting center (500, 750) at (540, 960).
        int xborder = (viewWidth - imageWidth) / 2;
        int yborder = (viewHeight - imageHeight) / 2;

        offset = new PointF(xborder, yborder);

        // The fit zoom leaves touchRadius of room for the handles: with touchRadius 40 this is
        // min(1080/1040, 1920/1540), about 1.04, before setScale clamps it.
        setScale(Math.min((float) viewWidth / (imageWidth + cropHelper.touchRadius),
                (float) viewHeight / (imageHeight + cropHelper.touchRadius)));
    }

    private void setScale(float scale) {
        // Zoom is kept within 0.2 to 4 (a computed 5 becomes 4), and the selector is rescaled by
        // the clamped value.
        if (scale < 0.2f) {
            scale = 0.2f;
        }

        else if (scale > 4.0f) {
            scale = 4.0f;
        }

        cropHelper.setZoom(scale, center);
        this.scale = scale;
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Lays out again only when the size really changed, because layoutImage rebuilds the
        // selector's bounds and resets the crop.
        if (changed || viewWidth != right - left || viewHeight != bottom - top) {
            viewWidth = right - left;
            viewHeight = bottom - top;
            layoutImage();
        }
    }

    @Override
    protected final void onDraw(GLCanvas canvas) {
        super.onDraw(canvas);

        canvas.clear();

        HbImage image = this.image;
        GLTexture texture = this.texture;

        if (image != null && image.isValid() && texture != null && fitBounds != null
                && offset != null && center != null) {

            canvas.save(GLCanvas.SAVE_FLAG_MATRIX);

            canvas.translate(offset.x, offset.y);

            RectF rect = tempRect;
            rect.set(fitBounds);
            // Same zoom about the same center as the selector uses, so the image and the crop
            // frame line up.
            CropGeometry.scaleRect(rect, scale, center);

            canvas.drawTexture(texture, (int) rect.left, (int) rect.top, (int) rect.width(),
                    (int) rect.height());

            cropHelper.draw(canvas);

            canvas.restore();
        }
    }

    // pinch gesture: resizes the crop frame
    private float startSpacing;
    private boolean pinching = false;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                cropHelper.endDrag();
                // A second finger cancels any single-finger drag; the pinch starts only if the
                // fingers are farther apart than the touch slop.
                startSpacing = CropGeometry.pointerSpacing(event);
                if (startSpacing > touchSlop) {
                    pinching = true;
                    cropHelper.beginMove();
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (pinching) {
                    float spacing = CropGeometry.pointerSpacing(event);
                    // Spacing change since the pinch began, not since the last event; growCrop
                    // applies it to the rect saved by beginMove.
                    float d = spacing - startSpacing;
                    cropHelper.growCrop(d);
                    handled = true;
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                pinching = false;
                handled = true;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                pinching = false;
                break;
        }

        // Events the pinch did not handle go to the selector, which works in offset-subtracted
        // coordinates; the base view sees them only if the selector declines.
        if (!handled && (cropHelper == null || !cropHelper.handleTouch(event, offset))) {
            super.onTouchEvent(event);
        }

        // Always claims the event so the rest of the gesture keeps arriving.
        return true;
    }

    /**
     * Fills imageRect with the source size and cropRect with the selection in source pixels; both
     * stay empty when no image has been laid out.
     */
    public final void getCropBounds(Rect imageRect, Rect cropRect) {
        imageRect.setEmpty();
        cropRect.setEmpty();

        if (imageBounds == null || imageBounds.isEmpty()) {
            return;
        }

        if (cropHelper == null) {
            return;
        }

        if (fitBounds == null || fitBounds.isEmpty()) {
            return;
        }

        imageBounds.round(imageRect);
        RectF cr = new RectF();
        cropHelper.getCropRect(cr);

        // getCropRect undoes the zoom, leaving fitBounds units; realScale maps those to source
        // pixels, e.g. a 4000-wide source over a 1000-wide fit gives 4.
        float realScale = imageBounds.width() / fitBounds.width();
        CropGeometry.scaleRect(cr, realScale, null);

        // Clips the scaled rect to the source image before rounding.
        cr.intersect(imageBounds);
        cr.round(cropRect);
    }

    public final void setCropRatio(float ratio, float scale) {
        cropHelper.setFrame(ratio, scale);
    }

    public final void setAspectLimits(float ratioX, float ratioY) {
        cropHelper.setRatioLimits(ratioX, ratioY);
    }

}
