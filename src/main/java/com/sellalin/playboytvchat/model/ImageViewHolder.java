/*
 * Pairs a bitmap with the ImageView that displays it, so setting a new bitmap also updates the
 * view.
 */
package com.sellalin.playboytvchat.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Simple view holder class
 */
public class ImageViewHolder {
    private Bitmap bitmap = null;
    private ImageView imageView = null;

    public ImageViewHolder() {

    }

    public ImageViewHolder(int position, Bitmap bitmap, ImageView imageView) {
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    /**
     * @return the bitmap
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * @param bitmap
     *        the bitmap to set
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        // This needs the three-argument constructor, because the no-argument one leaves imageView
        // null and this call would then throw.
        imageView.setImageBitmap(bitmap);
    }

}
