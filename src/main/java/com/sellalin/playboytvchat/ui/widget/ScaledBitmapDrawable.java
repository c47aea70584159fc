package com.sellalin.playboytvchat.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws one bitmap stretched to the drawable's bounds, with filtering and dither on to smooth the
 * scaling.
 */
public class ScaledBitmapDrawable extends Drawable {

    protected Bitmap bitmap = null;
    protected int intrinsicWidth;
    protected int intrinsicHeight;
    protected Paint paint;

    /**
     * Creates a new Drawable from a bitmap. The bitmap should not be recycled before the Drawable.
     */
    public ScaledBitmapDrawable(Bitmap inBitmap) {
        bitmap = inBitmap;
        // A null bitmap gives a 0×0 size and draws nothing.
        if (bitmap != null) {
            // The size is read once here and does not follow later changes to the bitmap.
            intrinsicWidth = inBitmap.getWidth();
            intrinsicHeight = inBitmap.getHeight();
        } else {
            intrinsicWidth = 0;
            intrinsicHeight = 0;
        }
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    /**
     * Draws the bitmap to the parameter.
     *
     * @param canvas The canvas to draw on.
     */
    public void draw(Canvas canvas) {
        // A recycled bitmap is skipped, since drawing it would throw.
        if (bitmap != null && !bitmap.isRecycled()) {
            Rect bounds = getBounds();
            if (!bounds.isEmpty()) {
                // A null source rect takes the whole bitmap and scales it into the bounds without
                // keeping its aspect. For example, a 100×50 bitmap in 200×200 bounds is stretched
                // to 200×200.
                canvas.drawBitmap(bitmap, null, bounds, paint);
            }

            else {
                // With no bounds set, the bitmap is drawn at its own size from the top-left
                // corner.
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }
    }

    /**
     * The original intrinsic height of the bitmap.
     */
    @Override
    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    /**
     * The original intrinsic width of the bitmap.
     */
    @Override
    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    /**
     * The original height of the bitmap.
     */
    @Override
    public int getMinimumHeight() {
        return intrinsicHeight;
    }

    /**
     * The original width of the bitmap.
     */
    @Override
    public int getMinimumWidth() {
        return intrinsicWidth;
    }

    /**
     * Sets the alpha of the bitmap
     */
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    /**
     * Sets the color filter on the paint used to draw the bitmap.
     */
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    /**
     * Always translucent, because the bitmap may contain alpha and setAlpha can fade it.
     */
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
