/*
 * Lets one listener follow a ScrollView's offsets, its touch scroll state and whether the last
 * move was stopped at the top or bottom edge. onOverScrolled records the clamped edge,
 * onTouchEvent turns move, up and cancel into scroll states, and setScrollState reports each state
 * together with those edge flags. The flags are recomputed on every onOverScrolled and cleared
 * when the gesture ends.
 */
package com.sellalin.playboytvchat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position, its scroll state (the AbsListView.OnScrollListener
 * SCROLL_STATE_ values: idle, touch scroll) and overscroll at either edge to a ScrollListener.
 */
public class ObservableScrollView extends ScrollView {

    private ScrollListener scrollViewListener = null;
    /**
     * Starts idle, so the first ACTION_MOVE of a drag counts as a change and is reported.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Both flags are false outside a gesture and at most one is true at a time.
     */
    private boolean overscrolledTop = false;
    private boolean overscrolledBottom = false;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // A clamp with scrollY at 0 or below is the top edge; any other clamp (scrollY above 0) is
        // the bottom. For example, pulling down at the top gives scrollY 0 and clampedY true, so
        // top is true and bottom false.
        overscrolledTop = clampedY && scrollY <= 0;
        overscrolledBottom = clampedY && scrollY > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The ScrollView scrolls first, so the overscroll flags already reflect this event when
        // the state is reported.
        boolean handled = super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The idle report still carries the flags from the gesture; they are cleared only
                // after it.
                setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                overscrolledTop = false;
                overscrolledBottom = false;
                break;
        }
        return handled;
    }

    private void setScrollState(int state) {
        int oldState = scrollState;
        scrollState = state;
        // An unchanged state is still reported while an edge is overscrolled, so each move against
        // an edge reaches the listener again.
        if (scrollViewListener != null && (state != oldState || overscrolledTop || overscrolledBottom)) {
            scrollViewListener.onScrollStateChanged2(state, oldState, overscrolledTop, overscrolledBottom);
        }
    }
}
