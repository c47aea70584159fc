/*
 * Everything is driven from layout: gestures only change scrollPosition or start the Scroller and
 * request a layout, and onLayout applies the fling, clamps the scroll, rebuilds the children and
 * places them. Children always hold consecutive adapter positions from firstPosition, and
 * firstLeft is where the first one starts in content pixels, so child i is item firstPosition + i.
 * fillChildren keeps that window over the range scrollPosition..scrollPosition + width, recycling
 * children that leave it and asking the adapter for those that enter. The scrolling end,
 * maxScroll, is only known once the last item has been added. During a fling, onLayout posts
 * itself again until the Scroller finishes.
 */
package com.sellalin.playboytvchat.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * A list that shows its adapter's items side by side and scrolls sideways by drag and fling. Only
 * the items in view are kept as children; items that scroll out are handed back to the adapter as
 * convert views. A tap on an item goes to the OnItemClickListener. It has no selection.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Removed children wait here and are offered to the adapter's getView as convert views;
     * resetList empties the queue.
     */
    private final Queue<View> recycledViews = new LinkedList<View>();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    // How far the content is scrolled, in pixels, and how far it can go once the end is known.
    private int scrollPosition = 0;
    /**
     * Integer.MAX_VALUE means the end is not known yet; fillChildren sets the real limit once the
     * last item is in.
     */
    private int maxScroll = Integer.MAX_VALUE;
    // The adapter position of the first child and the content x of its left edge.
    private int firstPosition = 0;
    private int firstLeft = 0;
    /**
     * Set by the data observer and handled on the next onLayout, which rebinds the children.
     */
    private boolean dataChanged = false;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A change keeps the scroll position; an invalidation goes back to the start.
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            resetList();
            requestLayout();
        }
    };

    /**
     * Posted after each layout during a fling, so every frame moves the scroll a step further.
     */
    private final Runnable relayout = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops a running fling where it is.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, which scrolls further into the
                // list; onLayout clamps the result to 0..maxScroll.
                scrollPosition += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because scrollPosition grows as content moves left; while
                // maxScroll is still MAX_VALUE the fling is unbounded and onLayout clamps it once
                // the end is found.
                scroller.fling(scrollPosition, 0, (int) -velocityX, 0, 0, maxScroll, 0, 0);
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                Rect hit = new Rect();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    child.getHitRect(hit);
                    if (hit.contains((int) e.getX(), (int) e.getY())) {
                        // Children hold consecutive positions, so the index of the hit child gives
                        // its adapter position.
                        int position = firstPosition + i;
                        performItemClick(child, position, adapter.getItemId(position));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter stops notifying this view before the new one starts.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter always starts from the first item with nothing scrolled.
        resetList();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // This list has no selection.
    }

    private void resetList() {
        // These children are dropped, not recycled, since they came from the old data or adapter.
        removeAllViewsInLayout();
        recycledViews.clear();
        scroller.forceFinished(true);
        scrollPosition = 0;
        maxScroll = Integer.MAX_VALUE;
        firstPosition = 0;
        firstLeft = 0;
        dataChanged = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Children see the event first, but the gesture detector always sees it too, so a drag
        // that starts on an item still scrolls the list.
        boolean handled = super.dispatchTouchEvent(event);
        return gestureDetector.onTouchEvent(event) || handled;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }

        if (dataChanged) {
            // Rebuild the children from the same place, with the new data.
            dataChanged = false;
            // Every child goes back through getView so it shows the new data.
            while (getChildCount() > 0) {
                recycleChild(getChildAt(0));
            }
            maxScroll = Integer.MAX_VALUE;
            // When the list has shrunk below the first shown position, it starts again from the
            // beginning.
            if (firstPosition >= adapter.getCount()) {
                firstPosition = 0;
                firstLeft = 0;
                scrollPosition = 0;
            }
        }

        // Takes the fling's next x while it is still running.
        if (scroller.computeScrollOffset()) {
            scrollPosition = scroller.getCurrX();
        }
        // Neither a drag nor a fling can go left of the first item.
        if (scrollPosition < 0) {
            scrollPosition = 0;
            scroller.forceFinished(true);
        }

        fillChildren();
        // Once the last item is in, the end is known; scrolling stops there.
        if (scrollPosition > maxScroll) {
            // Example: with maxScroll 300 a scroll of 350 becomes 300; the second fill adds items
            // on the left that the clamp brought back into view.
            scrollPosition = maxScroll;
            scroller.forceFinished(true);
            fillChildren();
        }

        // Example: firstLeft 200, scrollPosition 250 and three 100px children are placed at -50,
        // 50 and 150.
        int x = firstLeft - scrollPosition;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is laid out from the top at its measured height, with no vertical
            // centring.
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }

        // The fling continues through the posted relayout until the Scroller finishes.
        if (!scroller.isFinished()) {
            post(relayout);
        }
    }

    /**
     * Drops the children outside the visible range and adds the items that came into it.
     */
    private void fillChildren() {
        int viewWidth = getWidth();
        removeLeftChildren();

        // contentRight ends as the right edge of the last child, in content pixels.
        int contentRight = firstLeft;
        for (int i = 0; i < getChildCount(); i++) {
            contentRight += getChildAt(i).getMeasuredWidth();
        }
        while (getChildCount() > 0) {
            View last = getChildAt(getChildCount() - 1);
            // The last child is kept once its left edge starts before the right edge of the view;
            // children beyond it are recycled.
            if (contentRight - last.getMeasuredWidth() < scrollPosition + viewWidth) {
                break;
            }
            contentRight -= last.getMeasuredWidth();
            recycleChild(last);
        }

        // Earlier items are prepended while the first child starts right of the view's left edge,
        // moving firstLeft left by each one's width.
        while (firstLeft > scrollPosition && firstPosition > 0) {
            firstPosition--;
            View child = addItemView(firstPosition, 0);
            firstLeft -= child.getMeasuredWidth();
        }

        int nextPosition = firstPosition + getChildCount();
        // Items are appended until the view's right edge is covered or the adapter runs out.
        while (contentRight < scrollPosition + viewWidth && nextPosition < adapter.getCount()) {
            View child = addItemView(nextPosition, -1);
            contentRight += child.getMeasuredWidth();
            nextPosition++;
        }
        if (nextPosition >= adapter.getCount()) {
            // Once the last item is in, the end is known: contentRight 1500 in a 1080px view gives
            // 420, and content narrower than the view gives 0.
            maxScroll = Math.max(0, contentRight - viewWidth);
        }

        // After a jump past every child, appended items start left of the view, and this drops the
        // ones that end before it.
        removeLeftChildren();
    }

    private void removeLeftChildren() {
        while (getChildCount() > 0) {
            View first = getChildAt(0);
            // A child stays once its right edge passes scrollPosition; each one dropped moves
            // firstPosition and firstLeft on.
            if (firstLeft + first.getMeasuredWidth() > scrollPosition) {
                break;
            }
            firstLeft += first.getMeasuredWidth();
            firstPosition++;
            recycleChild(first);
        }
    }

    private View addItemView(int position, int index) {
        // poll gives null when the queue is empty, so the adapter creates a new view.
        View child = adapter.getView(position, recycledViews.poll(), this);
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            // Items without layout params take their own width and the full height of the list.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }
        // Adds without a new layout request, as this runs inside layout; index 0 prepends and -1
        // appends.
        addViewInLayout(child, index, params, true);

        // Children are measured against the list's own size as an upper bound, with no padding
        // taken off.
        int widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width);
        int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST), 0, params.height);
        child.measure(widthSpec, heightSpec);
        return child;
    }

    private void recycleChild(View child) {
        // The view is queued before it is removed, so it can serve as a convert view for the next
        // item added.
        recycledViews.offer(child);
        removeViewInLayout(child);
    }
}
