/*
 * A BaseAdapter for a swipe gallery of photo URLs. getView inflates an item view, or reuses the
 * one it is given, and has Glide load the URL into it with a placeholder and centre crop.
 * Separately, onCached takes bitmaps that ImageLoader finishes caching, scales them to the screen
 * size read at construction, stores them in bitmapCache, and refreshes when that index is on
 * screen. release() recycles every stored bitmap and the placeholder, and from then on onCached
 * ignores further results.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import app.cache.ImageLoader;
import app.cache.ImageLoadListener;

import com.sellalin.playboytvchat.user_managment.media.upload.BasePhotoView;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.HashMap;
import java.util.List;

public class PhotoGalleryAdapter extends BaseAdapter implements ImageLoadListener {

  private Activity activity;
  /**
   * Overwritten by each getView call, so it holds only the most recently bound image view.
   */
  private ImageView imageView;
  private int screenHeight;
  private int screenWidth;

  private List<String> urls;
  /**
   * Maps a URL to its screen-fitted bitmap; only onCached fills it.
   */
  private HashMap<String, Bitmap> bitmapCache;
  private Bitmap placeholderBitmap;
  private SingleSwipeGallery gallery;
  private ListView listView;
  private boolean released = false;

  public PhotoGalleryAdapter(Activity activity, List<String> urls, SingleSwipeGallery gallery, boolean connected) {

    this.activity = activity;
    this.urls = urls;
    this.bitmapCache = new HashMap<String, Bitmap>();
    this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.photo_placeholder);
    this.gallery = gallery;

    // Must run before any onCached, since the fitting there uses these sizes.
    readScreenSize(activity);

    init();
  }

  /**
   * Nothing here resets released, so once called, cached results are ignored for good. The
   * recycled bitmaps can no longer be drawn, so call this only when no view still shows them.
   */
  public void release() {
    released = true;

    if (placeholderBitmap != null) {
      placeholderBitmap.recycle();
    }
    if (bitmapCache != null) {
      for (String url : bitmapCache.keySet()) {
        Bitmap bitmap = bitmapCache.get(url);
        if (bitmap != null) {
          bitmap.recycle();
        }
      }
      bitmapCache.clear();
    }
  }

  @Override
  public int getCount() {
    if (urls != null) {
      return urls.size();
    }

    return 0;
  }

  @Override
  public Object getItem(int position) {
    // Both the item and its id are just the position.
    return position;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup container) {

    LayoutInflater layoutInflater = activity.getLayoutInflater();

    if (view == null) {
      view = layoutInflater.inflate(LayoutIds.photo_gallery_item, container, false);
    }

    imageView = (ImageView) view.findViewById(IdIds.photo_gallery_image);
    // A position past the list end starts no request, so a reused view keeps whatever it last
    // showed.
    if (urls.size() > position) {
      String url = urls.get(position);
      String debugMessage = "url loaded: " + url;

      // Glide.with(activity) ties the request to the activity's lifecycle. into() replaces any
      // earlier request on the same ImageView, so a reused view does not show a stale photo.
      com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(activity).load(url);
      requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().placeholder(DrawableIds.photo_placeholder).centerCrop().dontAnimate());
      requestBuilder.into(imageView);
    }

    return view;
  }

  private void init() {
  }

  @Override
  public void onProgress(String url, int progress) {
  }

  @Override
  public void onError(String url, Exception error) {
  }

  @Override
  public void onCached(String url) {
    String debugMessage = "handleFileObjectCache " + url;

    if (released) {
      return;
    }

    if (urls != null && urls.size() > 0) {
      int index = urls.indexOf(url);

      if (index > -1 && !bitmapCache.containsKey(url)) {
        // If ImageLoader returns null, nothing is stored, but the visibility check and refresh
        // below still run.
        final Bitmap unfitted = ImageLoader.getInstance().getBitmap(urls.get(index));
        if (unfitted != null) {
          bitmapCache.put(url, BasePhotoView.fitToScreen(unfitted, screenWidth, screenHeight));
        }
        // The gallery is checked first; listView is consulted only when the index is outside the
        // gallery's visible range or there is no gallery.
        if (gallery != null &&
            index >= gallery.getFirstVisiblePosition() &&
            index <= gallery.getLastVisiblePosition()) {
          if (activity != null) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                notifyDataSetChanged();
              }
            });
          }
        } else if (listView != null &&
            index >= listView.getFirstVisiblePosition()
            && index <= listView.getLastVisiblePosition()) {
          if (activity != null) {
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                notifyDataSetChanged();
              }
            });
          }
        }
      }
    }
  }

  /**
   * Reads the default display's size in pixels once, so later display changes do not update it.
   */
  private void readScreenSize(Activity activity) {
    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

    screenHeight = dm.heightPixels;
    screenWidth = dm.widthPixels;
  }
}
