/*
 * A ViewPager adapter that shows full-screen photos, one page per URL. instantiateItem inflates a
 * page, has the given Glide RequestManager load the URL, records the zoomable image in photoViews
 * by position, and sends tap, save and report actions to the OnPositionActionListener with that
 * position. A second path goes through ImageLoader: loadBitmap checks bitmapCache, then
 * ImageLoader, and otherwise starts a download, after which onCached sets the bitmap on the
 * recorded view. clear() and recycleBitmaps set released, and setPhotoUrls unsets it. While it is
 * set, new pages stay blank and onCached does nothing. getItemPosition returns POSITION_NONE, so
 * every notifyDataSetChanged rebuilds all pages.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.xpandedlibrary.AnimIds;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter implements ImageLoadListener {

  private int loadCounter = 0;
  /**
   * The default display height in pixels minus 90, set in the constructor.
   */
  private int photoHeight;

  private Activity activity;
  private boolean released = false;

  private List<String> photoUrls;
  private int initialPosition;
  private boolean showActions = false;
  /**
   * Armed by setShowActions and used up by the next instantiation of initialPosition.
   */
  private boolean animateFirst = false;

  private OnPositionActionListener listener;
  private HashMap<String, Bitmap> bitmapCache;
  /**
   * Only the first view instantiated for a position is recorded, until clear() empties the map.
   */
  private HashMap<Integer, ImageView> photoViews;
  private Bitmap placeholderBitmap;
  private com.bumptech.glide.RequestManager requestManager;
  /**
   * Reflects the outcome of the last loadBitmap call: true while a download is pending.
   */
  private boolean loading = false;

  /**
   * Holds the most recently instantiated page only.
   */
  private RelativeLayout pageLayout;

  public PhotoPagerAdapter(Activity activity, com.bumptech.glide.RequestManager requestManager, List<String> photoUrls, OnPositionActionListener listener) {

    this.activity = activity;
    this.photoUrls = photoUrls;
    released = false;
    this.listener = listener;
    this.requestManager = requestManager;
    bitmapCache = new HashMap<String, Bitmap>();
    photoViews = new HashMap<Integer, ImageView>();
    placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.photo_placeholder);
    computePhotoHeight(this.activity);
    // photoUrls must not be null here, since size() is called on it.
    if (this.photoUrls.size() > 0) {
      updateLoadCounter();
    }
  }

  // Counts image loads and hints the garbage collector every few loads
  public void updateLoadCounter() {
    String debugMessage = "download Images, counter " + loadCounter;

    loadCounter++;
    if (photoUrls.size() > 4 || photoHeight > 1000) {
      loadCounter++;
    }

    if (loadCounter >= 5) {
      loadCounter = 0;
      System.gc();
    }
  }

  public List<String> getPhotoUrls() {
    return photoUrls;
  }

  /**
   * Recycles the cache, then clear() sets released and blanks the recorded views, and finally the
   * placeholder is recycled. The placeholder is never decoded again, so this suits only an adapter
   * that will not display again.
   */
  public void recycleBitmaps() {
    if (bitmapCache != null && bitmapCache.size() > 0) {
      for (String key : bitmapCache.keySet()) {
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
      bitmapCache.clear();
    }
    clear();
    if (placeholderBitmap != null) {
      placeholderBitmap.recycle();
    }
  }

  @Override
  public void onCached(final String url) {
    String debugMessage = "handleObjectCached " + url;

    if (containsUrl(url)) {
      try {
        activity.runOnUiThread(new Runnable() {

          @Override
          public void run() {
            if (released) {
              return;
            }
            int position = photoUrls.indexOf(url);

            if (photoViews != null && photoViews.size() > 0 && position >= 0) {
              String positionMessage = "Position: " + position;
              ImageView imageView = photoViews.get(position);
              if (imageView != null) {
                // By now ImageLoader holds the URL, so loadBitmap takes its second tier and also
                // stores the bitmap in bitmapCache.
                imageView.setImageBitmap(loadBitmap(url));
                String setMessage = "ImageBitmap set: " + position;
              }
            }
            // Because of POSITION_NONE, this recreates every page, not just the updated one.
            notifyDataSetChanged();
          }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onProgress(String url, int progress) {
  }

  @Override
  public void onError(String url, Exception error) {
    String debugMessage = "handleObjectCacheError " + url;
  }

  /**
   * Compares with equals and skips null entries; an empty list gives false.
   */
  private boolean containsUrl(String url) {
    for (String photoUrl : photoUrls) {
      if (photoUrl != null && photoUrl.equals(url)) {
        return true;
      }
    }

    return false;
  }

  public void setInitialPosition(int initialPosition) {
    this.initialPosition = initialPosition;
  }

  /**
   * Blanks every recorded view before recycling the cached bitmaps, so no view is left drawing a
   * recycled bitmap.
   */
  public void clear() {

    released = true;
    if (photoViews != null && photoViews.size() > 0) {
      Iterator<Integer> iterator = photoViews.keySet().iterator();
      while (iterator.hasNext()) {
        Integer key = iterator.next();
        ImageView imageView = photoViews.get(key);
        imageView.setImageBitmap(null);
      }
      photoViews.clear();
    }

    if (bitmapCache != null && bitmapCache.size() > 0) {
      for (String key : bitmapCache.keySet()) {
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap != null && !bitmap.isRecycled()) {
          bitmap.recycle();
        }
      }
      bitmapCache.clear();
    }
  }

  private void fadeIn(View view) {
    if (view != null) {
      view.startAnimation(AnimationUtils.loadAnimation(activity, AnimIds.fade_in));
    }
  }

  /**
   * Unsets released so new pages load again. The list must not be null, since size() is called on
   * it. photoViews is not cleared and stays keyed by position.
   */
  public void setPhotoUrls(List<String> photoUrls) {
    this.photoUrls = photoUrls;

    String debugMessage = "mListData:  " + photoUrls.size();

    released = false;
    notifyDataSetChanged();
  }

  /**
   * Only the display height in pixels, minus 90, is kept.
   */
  private void computePhotoHeight(Activity activity) {
    float density = activity.getResources().getDisplayMetrics().density;

    DisplayMetrics dm = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    photoHeight = dm.heightPixels;
    photoHeight = photoHeight - 90;
  }

  /**
   * Also arms the one-time fade-in for the initialPosition page; the refresh below rebuilds pages
   * so the action bar visibility is applied.
   */
  public void setShowActions(boolean showActions) {
    this.showActions = showActions;
    animateFirst = true;
    notifyDataSetChanged();
  }

  /**
   * Follows the same three tiers as a cached lookup then a download, and records in loading
   * whether a download was started.
   */
  private Bitmap loadBitmap(String url) {
    if (bitmapCache.containsKey(url)) {
      loading = false;
      return bitmapCache.get(url);
    }
    if (ImageLoader.getInstance().isCached(url)) {
      bitmapCache.put(url, ImageLoader.getInstance().getBitmap(url));
      loading = false;
      return bitmapCache.get(url);
    }
    loading = true;
    ImageLoader.getInstance().load(url, this, true);
    return placeholderBitmap;
  }

  @Override
  public int getCount() {

    if (photoUrls != null) {
      return photoUrls.size();
    }

    return 0;
  }

  @Override
  public void destroyItem(View container, int position, Object object) {
    ((ViewPager) container).removeView((View) object);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page layout itself as the key object, so identity comparison is
    // enough.
    return view == ((View) object);
  }

  @Override
  public Object instantiateItem(final ViewGroup container, final int position) {

    String debugMessage = "instatiateItem: " + position;
    // Inflated without a parent; the page is added to the container further down.
    pageLayout = (RelativeLayout) activity.getLayoutInflater().inflate(LayoutIds.member_photo_item, null);
    final ImageViewTouch photoImage = (ImageViewTouch) pageLayout.findViewById(IdIds.member_photo_item_img);
    LinearLayout actionsLayout = (LinearLayout) pageLayout.findViewById(IdIds.member_photo_actions_layout);

    // A position that already has a view keeps its earlier entry.
    if (!photoViews.containsKey(position)) {
      photoViews.put(position, photoImage);
    }

    // Out of range or released, the page is returned without being added to the container.
    if (position < photoUrls.size()) {

      if (released) {
        photoImage.setImageBitmap(null);
        return pageLayout;
      }

      final String url = photoUrls.get(position);

      // Runs at most once after each setShowActions, for the page at initialPosition only.
      if (animateFirst && initialPosition == position) {
        animateFirst = false;
        showView(photoImage, true);
      }

      // Loads with a placeholder, centre crop and no transition animation.
      com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = requestManager.load(url);
      requestBuilder.apply(new com.bumptech.glide.request.RequestOptions().placeholder(DrawableIds.photo_placeholder).centerCrop().dontAnimate());
      requestBuilder.into(photoImage);

      if (showActions) {
        actionsLayout.setVisibility(View.VISIBLE);
      } else {
        actionsLayout.setVisibility(View.GONE);
      }

      // Single taps report the image id and this page's position to the listener.
      photoImage.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
        @Override
        public void onSingleTapConfirmed() {
          if (listener != null) {
            listener.onPositionAction(IdIds.member_photo_item_img, position);
          }
        }
      });

      // The save button's taps report photo_btn_save; the report button's taps report
      // photo_btn_report.
      ImageView fullScreen = (ImageView) pageLayout.findViewById(IdIds.photo_btn_save);
      ImageView report = (ImageView) pageLayout.findViewById(IdIds.photo_btn_report);

      fullScreen.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (listener != null) {
            listener.onPositionAction(IdIds.photo_btn_save, position);
          }
        }
      });

      report.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (listener != null) {
            listener.onPositionAction(IdIds.photo_btn_report, position);
          }
        }
      });

      // loading here only reflects the last loadBitmap call, since this method does not call
      // loadBitmap itself.
      if (loading) {
        String loadingMessage = "showLoading TRUE   @ " + position;
      } else {
        String loadingMessage = "showLoading FALSE  @ " + position;
      }

      container.addView(pageLayout);
    }
    return pageLayout;
  }

  /**
   * With animation, the fade-in starts at once and the view is set visible 400 ms later. new
   * Handler() binds to the calling thread's Looper, so this must run on a thread that has one,
   * such as the UI thread.
   */
  private void showView(final View view, boolean shouldAnimate) {
    if (view != null) {
      if (shouldAnimate) {
        fadeIn(view);
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            view.setVisibility(View.VISIBLE);
          }
        }, 400);
      } else {
        view.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public Parcelable saveState() {
    // Returning null means the pager saves no adapter state.
    return null;
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager destroy and re-create every page on each notifyDataSetChanged,
    // so changes to the URLs, showActions or released reach pages already on screen.
    return POSITION_NONE;
  }

}
