package com.sellalin.playboytvchat.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, once given an image size, measures itself to that image's aspect ratio,
 * scaled up or down to the largest size that fits the given bounds.
 */
public class EnlargedImageView extends ImageView {

    private int forcedWidth = 0;
    private int forcedHeight = 0;

    public EnlargedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Example: a 400x300 image in 1080x1190 bounds gives 1080x810.
     */
    public void setForcedSize(int imageHeight, int imageWidth, int maxHeight, int maxWidth) {
        if (imageHeight <= 0 || imageWidth <= 0) {
            return;
        }
        float scale = Math.min((float) maxWidth / imageWidth, (float) maxHeight / imageHeight);
        forcedWidth = Math.round(imageWidth * scale);
        forcedHeight = Math.round(imageHeight * scale);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (forcedWidth > 0 && forcedHeight > 0) {
            setMeasuredDimension(forcedWidth, forcedHeight);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
