/*
 * Lays out tab title views in a row and draws a colored indicator under the selected one, plus a
 * bottom border. The owner reports scrolling through setScrollPosition. As positionOffset goes
 * from 0 to 1, the indicator slides and blends its color toward the next tab. Colors come from the
 * custom colorizer when one is set, otherwise from the default one, which cycles through its color
 * array. Each setter invalidates the view so onDraw picks up the new state.
 */
package com.sellalin.playboytvchat.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

class TabStripView extends LinearLayout
{
    private final int bottomBorderThickness;
    private final Paint bottomBorderPaint;
    private final int indicatorThickness;
    private final Paint indicatorPaint;
    private final int dividerColor;
    private final DefaultColorizer defaultColorizer;
    private SlidingTabLayout.TabColorizer customColorizer;
    private int selectedPosition;
    private float positionOffset;
    
    TabStripView(Context context) {
        this(context, null);
    }
    
    TabStripView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A LinearLayout skips onDraw unless this is cleared, and the indicator is drawn there.
        setWillNotDraw(false);
        
        final float density = getResources().getDisplayMetrics().density;
        
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        final int baseBackgroundColor = outValue.data;
        dividerColor = withAlpha(baseBackgroundColor, (byte) 0x26); // 15%
        
        defaultColorizer = new DefaultColorizer();
        defaultColorizer.setIndicatorColors(0xFF33B5E5);
        
        // Multiplying by density converts dp to pixels; with a factor of 0 the border is 0 px
        // tall.
        bottomBorderThickness = (int) (0 * density);
        bottomBorderPaint = new Paint();
        bottomBorderPaint.setColor(dividerColor);
        
        // 3 dp: on a screen with density 2.0 the indicator is 6 px tall.
        indicatorThickness = (int) (3.0f * density);
        indicatorPaint = new Paint();
    }
    
    void setCustomTabColorizer(SlidingTabLayout.TabColorizer customTabColorizer) {
        customColorizer = customTabColorizer;
        invalidate();
    }
    
    void setSelectedIndicatorColors(int... colors) {
        // Make sure that the custom colorizer is removed
        customColorizer = null;
        // onDraw prefers the custom colorizer whenever it is non-null, so these colors apply only
        // once it is cleared.
        defaultColorizer.setIndicatorColors(colors);
        invalidate();
    }
    
    void setScrollPosition(int position, float positionOffset) {
        selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        final int height = getHeight();
        final int childCount = getChildCount();
        final SlidingTabLayout.TabColorizer tabColorizer = customColorizer != null ? customColorizer : defaultColorizer;
        
        // Thick colored underline below the current selection
        if (childCount > 0) {
            // selectedPosition must name an existing child, or getChildAt returns null here.
            View selectedTitle = getChildAt(selectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = tabColorizer.getIndicatorColor(selectedPosition);
            
            // The last tab has no neighbour, so its indicator doesn't move or blend.
            if (positionOffset > 0f && selectedPosition < getChildCount() - 1) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, positionOffset);
                }
                
                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation between the two tabs' edges: with tab 0 at 0..100, tab 1 at
                // 100..250 and an offset of 0.25, left becomes 25 and right 137 after truncation.
                left = (int) (positionOffset * nextTitle.getLeft() +
                    (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                    (1.0f - positionOffset) * right);
            }
            
            indicatorPaint.setColor(color);
            
            canvas.drawRect(left, height - indicatorThickness, right,
                height, indicatorPaint);
        }
        
        // Thin underline along the entire bottom edge
        canvas.drawRect(0, height - bottomBorderThickness, getWidth(), height, bottomBorderPaint);
    }
    
    /**
     * Set the alpha value of the {@code color} to be the given {@code alpha} value.
     */
    private static int withAlpha(int color, byte alpha) {
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }
    
    /**
     * Blend {@code color1} and {@code color2} using the given ratio.
     *
     * @param ratio of which to blend. 1.0 will return {@code color1}, 0.5 will give an even blend,
     *              0.0 will return {@code color2}.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        // Mixes each RGB channel linearly and truncates; alpha is dropped, so Color.rgb returns an
        // opaque color. Example: red 200 and 100 at ratio 0.25 give 200*0.25 + 100*0.75 = 125.
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }
    
    private static class DefaultColorizer implements SlidingTabLayout.TabColorizer {
        private int[] mIndicatorColors;
        
        @Override
        public final int getIndicatorColor(int position) {
            // Cycles through the colors: with two colors, position 3 uses the second; the array
            // needs at least one entry for the modulo.
            return mIndicatorColors[position % mIndicatorColors.length];
        }
        
        void setIndicatorColors(int... colors) {
            mIndicatorColors = colors;
        }
    }
}
