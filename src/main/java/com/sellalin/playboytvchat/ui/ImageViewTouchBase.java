package com.sellalin.playboytvchat.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn through two matrices: the base matrix places the image in the view (centred,
 * scaled down when it is larger than the view, or scaled to fill it with FIT_TO_SCREEN), and the
 * zoom matrix adds the user's zoom and pan on top. Every new image or layout resets the zoom.
 */
public class ImageViewTouchBase extends ImageView {

    public enum DisplayType {
        FIT_TO_SCREEN
    }

    protected static final float MAX_ZOOM = 4f;

    private Matrix baseMatrix = new Matrix();
    private Matrix zoomMatrix = new Matrix();
    private Matrix displayMatrix = new Matrix();
    private DisplayType displayType = null;

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        resetDisplay();
    }

    public void setDisplayType(DisplayType displayType) {
        this.displayType = displayType;
        resetDisplay();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetDisplay();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            resetDisplay();
        }
    }

    private void resetDisplay() {
        // ImageView's constructor may set a drawable before the matrices exist.
        if (baseMatrix == null) {
            return;
        }
        baseMatrix.reset();
        zoomMatrix.reset();

        Drawable drawable = getDrawable();
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            float imageWidth = drawable.getIntrinsicWidth();
            float imageHeight = drawable.getIntrinsicHeight();
            float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
            if (displayType != DisplayType.FIT_TO_SCREEN) {
                scale = Math.min(scale, 1f);
            }
            baseMatrix.postScale(scale, scale);
            baseMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f,
                    (viewHeight - imageHeight * scale) / 2f);
        }
        applyMatrix();
    }

    /**
     * The user's zoom on top of the base placement; 1 means not zoomed.
     */
    protected float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Zooms by the factor around the given view point, keeping the zoom within 1..MAX_ZOOM.
     */
    protected void zoomBy(float factor, float pivotX, float pivotY) {
        float zoom = Math.max(1f, Math.min(MAX_ZOOM, getZoom() * factor));
        factor = zoom / getZoom();
        zoomMatrix.postScale(factor, factor, pivotX, pivotY);
        keepInView();
        applyMatrix();
    }

    protected void panBy(float dx, float dy) {
        zoomMatrix.postTranslate(dx, dy);
        keepInView();
        applyMatrix();
    }

    /**
     * Along each axis the image is centred when it is smaller than the view, and otherwise
     * pushed back so that it leaves no gap at the view's edges.
     */
    private void keepInView() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        displayMatrix.mapRect(rect);

        zoomMatrix.postTranslate(correction(rect.left, rect.right, getWidth()),
                correction(rect.top, rect.bottom, getHeight()));
    }

    private static float correction(float start, float end, float viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    private void applyMatrix() {
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        setImageMatrix(displayMatrix);
    }
}
