package com.sellalin.common.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.cache.ImageCache;
import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

/**
 * An ImageView that shows the image at a URL, loaded through a screen's ImageCache when one is
 * set, else through the ImageLoader. A placeholder, when given, shows until the image is there.
 * Only the most recent URL is shown, so a view reused in a list never gets an older image.
 */
public class CachedImageView extends ImageView implements ImageLoadListener {

    private ImageCache imageCache;
    private boolean rounded = false;
    private String currentUrl;
    private Activity activity;
    private final Path circle = new Path();

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageCache(ImageCache imageCache) {
        this.imageCache = imageCache;
    }

    /**
     * true shows the image cut to a circle.
     */
    public void setRounded(boolean rounded) {
        this.rounded = rounded;
        invalidate();
    }

    public void setImageUrl(String url, Activity activity) {
        loadImage(url, activity);
    }

    public void loadImage(String url, Activity activity) {
        loadImage(url, 0, activity);
    }

    /**
     * A null url leaves only the placeholder.
     */
    public void loadImage(String url, int placeholderRes, Activity activity) {
        this.activity = activity;
        currentUrl = url;
        if (placeholderRes != 0) {
            setImageResource(placeholderRes);
        }
        if (url == null) {
            return;
        }

        Bitmap bitmap = cachedBitmap(url);
        if (bitmap != null) {
            setImageBitmap(bitmap);
        } else if (imageCache != null) {
            imageCache.load(url, this);
        } else {
            ImageLoader.getInstance().load(url, this, true);
        }
    }

    private Bitmap cachedBitmap(String url) {
        if (imageCache != null) {
            return imageCache.getBitmap(url);
        }
        if (ImageLoader.getInstance().isCached(url)) {
            return ImageLoader.getInstance().getBitmap(url);
        }
        return null;
    }

    @Override
    public void onFileCached(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (url.equals(currentUrl)) {
                    Bitmap bitmap = cachedBitmap(url);
                    if (bitmap != null) {
                        setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!rounded) {
            super.onDraw(canvas);
            return;
        }
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        super.onDraw(canvas);
        canvas.restore();
    }
}
