/*
 * Builds one clickable title per page of a ViewPager into a strip inside a horizontal scroll view
 * and keeps that strip in step with the pager. setViewPager clears the old titles, moves the one
 * PageListener from the old pager to the new one and rebuilds the titles from the adapter.
 * PageListener keeps its own copy of the pager's scroll state, moves the indicator and the scroll
 * offset as pages move, updates which title is selected, and then forwards each event to the
 * outside listener. The distribute and typeface settings must be made before setViewPager to
 * affect the titles.
 */
package com.sellalin.playboytvchat.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A scrolling row of tab titles for a ViewPager, one title per page from the adapter's
 * getPageTitle. Tapping a title shows its page, and the TabStripView draws the indicator under the
 * current title, following the pager as it scrolls. Page changes are passed on to the listener set
 * with setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    /**
     * Holds only the title views, in page order, so child index equals page position.
     */
    private final TabStripView tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * One instance is reused across pagers, so it can be removed from the previous pager by
     * identity.
     */
    private final PageListener pageListener = new PageListener();
    private boolean distributeEvenly = false;
    private Typeface customTypeface;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when the titles are narrower than the view.
        setFillViewport(true);

        tabStrip = new TabStripView(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * true gives every title the same share of the width. Takes effect in setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    /**
     * Takes effect in setViewPager.
     */
    public void setCustomTypeface(Typeface customTypeface) {
        this.customTypeface = customTypeface;
    }

    public void setViewPager(ViewPager viewPager) {
        // Old titles go even when the new pager is null, which leaves an empty strip.
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            // Without this the previous pager would keep moving this strip's indicator.
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
            // Titles reflect the adapter as it is at this call; a later change in page count needs
            // another setViewPager to rebuild them.
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // With no adapter the strip stays empty.
        if (adapter == null) {
            return;
        }
        final float density = getResources().getDisplayMetrics().density;

        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tabTitle = new TextView(getContext());
            tabTitle.setGravity(Gravity.CENTER);
            tabTitle.setText(adapter.getPageTitle(i));
            tabTitle.setSingleLine(true);
            // The padding is 16dp left and right and 12dp top and bottom, turned into pixels; at
            // density 2.0 that is 32 and 24 pixels.
            tabTitle.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density), (int) (12 * density));
            if (customTypeface != null) {
                tabTitle.setTypeface(customTypeface);
            }

            LinearLayout.LayoutParams params;
            if (distributeEvenly) {
                // A width of 0 with weight 1 splits the strip's width equally among the titles;
                // with wrap_content each title is as wide as its text.
                params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
            } else {
                params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }

            // Captured as a final copy so each click listener opens its own page.
            final int position = i;
            tabTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Sets the starting selection; onPageSelected keeps it up to date after that.
            tabTitle.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabTitle, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            // Brings the current title to the left edge once the view is attached, after
            // setViewPager may have run before attach.
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls the row so that the given title, moved on by offset pixels, is at its left edge.
     */
    private void scrollToTab(int position, int offset) {
        // Index equals page position; a position with no title is ignored.
        View tabTitle = tabStrip.getChildAt(position);
        if (tabTitle != null) {
            scrollTo(tabTitle.getLeft() + offset, 0);
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        /**
         * Tracks the pager's scroll state so onPageSelected can tell a selection made during a
         * drag from one made while idle.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Skips indicator work for pages without a title, such as pages the adapter gained
            // after the strip was built.
            if (position < tabStrip.getChildCount()) {
                tabStrip.setScrollPosition(position, positionOffset);
                View tabTitle = tabStrip.getChildAt(position);
                // The row follows the drag in proportion to the title's width; at position 2,
                // offset 0.5 and a 200-pixel title, it scrolls to that title's left plus 100.
                scrollToTab(position, (int) (positionOffset * tabTitle.getWidth()));
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While dragging, onPageScrolled already moves the indicator.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE && position < tabStrip.getChildCount()) {
                // With no drag in progress, the indicator and row jump straight to the page with
                // zero offset.
                tabStrip.setScrollPosition(position, 0f);
                scrollToTab(position, 0);
            }
            // Exactly one title, the selected page's, ends up selected.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(i == position);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Stored before forwarding, so it is current when the next onPageSelected arrives.
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }
}
