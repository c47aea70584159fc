/*
 * Feeds a grid of users who have shared albums; each row shows the profile name, a round photo and
 * a line counting that user's private photos and videos. photoUrls is built from the user list in
 * the same order, so one grid position indexes both lists. getView asks getBitmap for each row's
 * image, which checks a local map, then the ImageLoader cache, and otherwise queues a download and
 * shows a placeholder. When the loader reports a finished image through onImageLoaded, the adapter
 * redraws on the UI thread and getBitmap is asked again. AlbumsFragment calls recycleBitmaps from
 * onDestroyView to recycle the held bitmaps.
 */
package com.sellalin.playboytvchat.user_managment.albums;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.model.UserModel;
import com.sellalin.playboytvchat.ui.CircleImageView;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class AlbumGridAdapter extends BaseAdapter implements ImageLoadListener {
    private Activity activity;
    private List<UserModel> users;
    private List<String> photoUrls;
    private String photosPath;
    /**
     * Map from URL to bitmap, filled by getBitmap from the ImageLoader cache; recycleBitmaps
     * recycles its values and then empties it.
     */
    private HashMap<String, Bitmap> bitmapCache;
    /**
     * Decoded once in the constructor and returned by getBitmap for any URL whose image is not
     * loaded yet, including the empty-string URLs of users without a photo.
     */
    private Bitmap placeholderBitmap;

    public AlbumGridAdapter(Activity activity, List<UserModel> users, String photosPath) {
        this.activity = activity;
        this.users = users;
        this.photosPath = photosPath;
        this.bitmapCache = new HashMap();
        this.placeholderBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.default_unisex);
        // With an empty list photoUrls stays null; getView never reads it then, because its
        // position check against users fails first.
        if (this.users.size() > 0) {
            buildPhotoUrls();
        }
    }

    /**
     * A user gets an empty string when getLargePhoto returns null or photosPath is null, which
     * keeps the list aligned by position. Otherwise photosPath, a slash and getPhotos().getLarge()
     * are joined: path media and large name a.jpg give media/a.jpg.
     */
    private void buildPhotoUrls() {
        // A fresh list on each call, so a rebuilt user list keeps no entries from the previous
        // one.
        this.photoUrls = new ArrayList();
        for (UserModel user : this.users) {
            if (user.getLargePhoto(this.photosPath) == null) {
                this.photoUrls.add("");
            } else if (this.photosPath != null) {
                List<String> list = this.photoUrls;
                list.add(this.photosPath + "/" + user.getPhotos().getLarge());
            } else {
                this.photoUrls.add("");
            }
        }
    }

    public List<UserModel> getUsers() {
        return this.users;
    }

    /**
     * Recycles every cached bitmap that is not already recycled and empties the map, then recycles
     * the placeholder as well.
     */
    public void recycleBitmaps() {
        HashMap hashMap = this.bitmapCache;
        if (hashMap != null && hashMap.size() > 0) {
            for (String key : this.bitmapCache.keySet()) {
                Bitmap b = this.bitmapCache.get(key);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
            this.bitmapCache.clear();
        }
        Bitmap bitmap = this.placeholderBitmap;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public int getCount() {
        List<UserModel> list = this.users;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        // Reuses the row the grid offers when it has one; the name, image and count text are all
        // rewritten below for any position in range.
        if (convertView == null) {
            row = (LinearLayout) this.activity.getLayoutInflater().inflate(LayoutIds.album_grid_row, null);
        } else {
            row = (LinearLayout) convertView;
        }
        TextView userNameView = (TextView) row.findViewById(IdIds.album_grid_profilename);
        TextView profilePhotos = (TextView) row.findViewById(IdIds.album_grid_profile_photos);
        CircleImageView userImageView = (CircleImageView) row.findViewById(IdIds.album_grid_image);
        // Rows past the end of the current user list are returned without being filled.
        if (this.users.size() > position) {
            UserModel user = this.users.get(position);
            userNameView.setText(user.getProfileName());
            // On a miss getBitmap returns the placeholder and queues a download; the redraw
            // triggered by onImageLoaded then puts in the real image.
            userImageView.setImageBitmap(getBitmap((String) this.photoUrls.get(position)));
            int photosCount = user.getPrivatePhotosCount();
            int privateVideos = user.getPrivateVideosCount();
            // Builds the count line with photos first and videos after a separator. For 3 photos
            // and 1 video it gives 3 photos / 1 video, using the plural label only above one and
            // lowercasing labels in the default locale. With both counts zero it stays empty,
            // which also clears text left on a recycled row.
            String text = "";
            if (photosCount > 0) {
                if (photosCount > 1) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(photosCount);
                    stringBuilder.append(" ");
                    stringBuilder.append(this.activity.getString(StringIds.photos).toLowerCase(Locale.getDefault()));
                    text = stringBuilder.toString();
                } else {
                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(photosCount);
                    stringBuilder2.append(" ");
                    stringBuilder2.append(this.activity.getString(StringIds.photo).toLowerCase(Locale.getDefault()));
                    text = stringBuilder2.toString();
                }
            }
            if (privateVideos > 0) {
                // The separator is added only when a photo part was written, so 0 photos and 2
                // videos give 2 videos with no leading slash.
                String seperator = photosCount > 0 ? " / " : "";
                if (privateVideos > 1) {
                    StringBuilder stringBuilder3 = new StringBuilder();
                    stringBuilder3.append(text);
                    stringBuilder3.append(seperator);
                    stringBuilder3.append(privateVideos);
                    stringBuilder3.append(" ");
                    stringBuilder3.append(this.activity.getString(StringIds.videos).toLowerCase(Locale.getDefault()));
                    text = stringBuilder3.toString();
                } else {
                    StringBuilder stringBuilder4 = new StringBuilder();
                    stringBuilder4.append(text);
                    stringBuilder4.append(seperator);
                    stringBuilder4.append(privateVideos);
                    stringBuilder4.append(" ");
                    stringBuilder4.append(this.activity.getString(StringIds.video).toLowerCase(Locale.getDefault()));
                    text = stringBuilder4.toString();
                }
            }
            profilePhotos.setText(text);
        }
        return row;
    }

    @Override
    public void onImageLoaded(String url) {
        int position = this.photoUrls.indexOf(url);
        try {
            // Posts the refresh to the UI thread, whichever thread delivers the callback; every
            // visible row is redrawn and getBitmap can then find the image in the ImageLoader
            // cache.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlbumGridAdapter.this.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageError(String uri, Exception e) {
    }

    @Override
    public void onImageProgress(String uri, int progress) {
    }

    /**
     * Rebuilds photoUrls before notifying so that the redraw reads URLs aligned with the new list.
     */
    public void setUsers(List<UserModel> users) {
        this.users = users;
        buildPhotoUrls();
        notifyDataSetChanged();
    }

    /**
     * Looks up a URL in three steps: the local map, then the ImageLoader cache, copying a hit into
     * the local map, then a queued download with this adapter as listener while the placeholder is
     * returned. The isQueued check stops repeated redraws from queuing the same URL again.
     */
    private Bitmap getBitmap(String url) {
        if (this.bitmapCache.containsKey(url)) {
            return (Bitmap) this.bitmapCache.get(url);
        }
        if (ImageLoader.getInstance().isCached(url)) {
            Bitmap result = ImageLoader.getInstance().getCachedBitmap(url);
            this.bitmapCache.put(url, result);
            return (Bitmap) this.bitmapCache.get(url);
        }
        if (!ImageLoader.getInstance().isQueued(url)) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("url added to the queue: ");
            stringBuilder.append(url);
            ImageLoader.getInstance().enqueue(url, this, true, 3600000);
        }
        return this.placeholderBitmap;
    }
}
