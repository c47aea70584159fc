/*
 * Values are kept as plain ints in selectedMin and selectedMax, turned into x positions to draw
 * and back into values from touches. A touch-down picks a thumb into pressedThumb, moves set its
 * value, and up or cancel commit the final value, clear pressedThumb and notify. Both setters and
 * every drag clamp so that 0 <= selectedMin <= selectedMax <= absoluteMax holds throughout. The
 * setters redraw but never call the listener.
 */
package com.sellalin.playboytvchat.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A seek bar with two thumbs that select a range of whole values from 0 to the layout's
 * android:max (100 when it is not set). The minimum thumb never passes the maximum one. The
 * listener hears of a change when a thumb is let go, or on every move with
 * setNotifyWhileDragging(true).
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Receives the bar and both selected values, boxed by toValue.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * Values of pressedThumb; NO_THUMB means no drag is running, so setThumbValue changes nothing.
     */
    private static final int NO_THUMB = 0;
    private static final int MIN_THUMB = 1;
    private static final int MAX_THUMB = 2;

    /**
     * Read once in the constructor and fixed afterwards; valueToX guards against it being 0.
     */
    private final int absoluteMax;
    private int selectedMin;
    private int selectedMax;
    private boolean notifyWhileDragging = false;
    private OnRangeSeekBarChangeListener<T> listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private int pressedThumb = NO_THUMB;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Falls back to 100 both when the layout gives no attribute set and when android:max is
        // absent from it.
        absoluteMax = attrs != null ? attrs.getAttributeIntValue(ANDROID_NS, "max", 100) : 100;
        selectedMin = 0;
        selectedMax = absoluteMax;

        // Sizes are in dp scaled to pixels; at density 2 the thumb radius is 24px and the track
        // 8px high.
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
    }

    public void setSelectedMinValue(T value) {
        // Clamped to 0..selectedMax, so with selectedMax 60 a value of 80 becomes 60 and -5
        // becomes 0; to raise both ends past the current max, set the max first.
        selectedMin = Math.max(0, Math.min(value.intValue(), selectedMax));
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        // Clamped to selectedMin..absoluteMax, so a max below the current min ends up equal to it.
        selectedMax = Math.max(selectedMin, Math.min(value.intValue(), absoluteMax));
        invalidate();
    }

    public T getSelectedMinValue() {
        return toValue(selectedMin);
    }

    public T getSelectedMaxValue() {
        return toValue(selectedMax);
    }

    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    private T toValue(int value) {
        // Always returns an Integer, cast to T without a check.
        return (T) Integer.valueOf(value);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit the bar asks for 20 thumb radii, 480px at density 2.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = (int) (thumbRadius * 20);
        }
        // Tall enough for a full thumb plus vertical padding, unless the parent fixes the height
        // exactly.
        int height = (int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    private float valueToX(int value) {
        float lineWidth = getWidth() - 2 * thumbRadius;
        // The track runs from thumbRadius to width minus thumbRadius so thumbs at either end stay
        // whole; width 500, radius 25, max 100 and value 40 give 25 + 450 * 40 / 100 = 205.
        return thumbRadius + (absoluteMax == 0 ? 0 : lineWidth * value / absoluteMax);
    }

    private int xToValue(float x) {
        float lineWidth = getWidth() - 2 * thumbRadius;
        // A bar no wider than two thumbs has no track, so every touch reads as 0.
        if (lineWidth <= 0) {
            return 0;
        }
        // The inverse of valueToX, rounded to the nearest whole value: x 205 gives 180 / 450 * 100
        // = 40; touches past either end are clamped to 0 or absoluteMax.
        int value = Math.round((x - thumbRadius) / lineWidth * absoluteMax);
        return Math.max(0, Math.min(value, absoluteMax));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;

        paint.setColor(Color.GRAY);
        // The grey track spans the full range; the coloured bar drawn next covers only the
        // selected part.
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);

        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        paint.setColor(0xFF33B5E5);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        // The thumb being dragged is drawn at full radius, the others at 80%.
        canvas.drawCircle(minX, centerY, pressedThumb == MIN_THUMB ? thumbRadius : thumbRadius * 0.8f, paint);
        canvas.drawCircle(maxX, centerY, pressedThumb == MAX_THUMB ? thumbRadius : thumbRadius * 0.8f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false leaves the touch for other views to handle.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; where both sit on one spot, the one that can move
                // towards the touch.
                float toMin = Math.abs(x - valueToX(selectedMin));
                float toMax = Math.abs(x - valueToX(selectedMax));
                // A touch exactly midway between two separate thumbs is not left of the min thumb,
                // so it takes the max thumb.
                if (toMin < toMax || (toMin == toMax && x < valueToX(selectedMin))) {
                    pressedThumb = MIN_THUMB;
                } else {
                    pressedThumb = MAX_THUMB;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the drag once it starts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the touch point at once.
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveThumb(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel also applies the last x, and the listener is called once here whether or
                // not it was called during the drag.
                setThumbValue(x);
                pressedThumb = NO_THUMB;
                invalidate();
                notifyListener();
                return true;
        }
        // Other actions, such as extra pointers, go to View's default handling.
        return super.onTouchEvent(event);
    }

    private void moveThumb(float x) {
        setThumbValue(x);
        invalidate();
        if (notifyWhileDragging) {
            notifyListener();
        }
    }

    /**
     * Each thumb stops at the other: dragging the min thumb past the max leaves both on the same
     * value.
     */
    private void setThumbValue(float x) {
        int value = xToValue(x);
        if (pressedThumb == MIN_THUMB) {
            selectedMin = Math.min(value, selectedMax);
        } else if (pressedThumb == MAX_THUMB) {
            selectedMax = Math.max(value, selectedMin);
        }
    }

    private void notifyListener() {
        // Without a listener, changes are only drawn.
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
        }
    }
}
