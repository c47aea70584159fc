/*
 * Each touch event goes first to a ScaleGestureDetector, whose scale steps call zoomBy around the
 * pinch focus. Only while no pinch is running does the event reach a GestureDetector, which pans
 * with panBy when zoomed in and passes confirmed taps to the listener. After every event the
 * parent is told whether it may intercept, and the view always claims the event.
 */
package com.sellalin.playboytvchat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * An ImageViewTouchBase that the user zooms with two fingers and pans with one while zoomed in.
 * A single tap is reported to the single-tap listener.
 */
public class ImageViewTouch extends ImageViewTouchBase {

    public interface OnImageViewTouchSingleTapListener {
        void onSingleTapConfirmed();
    }

    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private OnImageViewTouchSingleTapListener singleTapListener;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);

        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous step; zoomBy keeps the total within
                // 1..MAX_ZOOM, so a zoom of 3.5 times 1.5 stops at 4.
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector report the scrolls and taps that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (getZoom() > 1f) {
                    // distanceX and distanceY are the old position minus the new one, so they are
                    // negated to move the image with the finger; at zoom 1 a drag is ignored.
                    panBy(-distanceX, -distanceY);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleTapListener != null) {
                    singleTapListener.onSingleTapConfirmed();
                }
                return true;
            }
        });
    }

    public void setSingleTapListener(OnImageViewTouchSingleTapListener singleTapListener) {
        this.singleTapListener = singleTapListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // While pinching, the gesture detector is skipped so finger moves neither pan nor count as
        // taps.
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed in or pinching, the pager around the image must not take the gesture.
        ViewParent parent = getParent();
        if (parent != null) {
            // The flag is set to false again when zoom is back to 1 and no pinch is running, so
            // the parent can take swipes.
            parent.requestDisallowInterceptTouchEvent(getZoom() > 1f || scaleDetector.isInProgress());
        }
        // Every event is claimed, so the whole gesture comes to this view.
        return true;
    }
}
