/*
 * Shows a list of media files as titled rows, each with a thumbnail, a play icon and, in edit
 * mode, a delete button; whether the files are images or videos is fixed at construction.
 * Thumbnails load one at a time. The constructor queues every entry's path, and a background task
 * decodes the head of the queue. When that task finishes it stores the result in the session-wide
 * bitmap cache, redraws the list and starts the next path. Until a path's bitmap is cached, its
 * row shows a default picture. Delete clicks are passed to the progress listener with the row
 * position.
 */
package com.sellalin.playboytvchat.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalin.playboytvchat.model.NamedEntry;
import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaListAdapter extends BaseAdapter {

  private Activity activity;
  private List<NamedEntry> items;
  private List<String> pendingPaths;
  private boolean imageMode;
  private boolean editMode;
  /**
   * Shared map owned by SessionCache and keyed by file path; release() empties it for every user
   * of that cache.
   */
  private HashMap<String, Bitmap> bitmapCache;
  private Bitmap defaultBitmap;
  private ProgressListener listener;


  public MediaListAdapter(Activity activity, List<NamedEntry> items, boolean imageMode, ProgressListener listener) {
    this.activity = activity;
    this.items = items;
    this.imageMode = imageMode;
    this.listener = listener;
    bitmapCache = SessionCache.getInstance().getBitmapCache();
    defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.default_profile);
    HashMap<String, Bitmap> cache = new HashMap<>();
    initPendingPaths();

  }

  /**
   * Copies the paths in list order and starts only the first load. The rest follow from
   * removePendingPath, so this queue runs at most one task at a time. An empty list starts
   * nothing.
   */
  private void initPendingPaths(){
    pendingPaths=new ArrayList<>();
    for(NamedEntry e:items){
      pendingPaths.add(e.getValue());
    }

    if(pendingPaths.size()>0){
      loadThumbnail(pendingPaths.get(0));
    }
  }

  @Override
  public int getCount() {
    if (items != null) {
      return items.size();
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
  public View getView(final int position, View convertView, ViewGroup parent) {


    RelativeLayout layout;
    if (convertView == null) {
      LayoutInflater inflater = activity.getLayoutInflater();
      layout = (RelativeLayout) inflater.inflate(LayoutIds.archive_media_item, null);
    } else {
      layout = (RelativeLayout) convertView;
    }

    TextView title = (TextView) layout.findViewById(IdIds.archive_media_item_title);
    ImageView pic = (ImageView) layout.findViewById(IdIds.archive_media_item_pic);
    ImageView playIcon = (ImageView) layout.findViewById(IdIds.archive_media_item_play_icon);
    ImageView delete = (ImageView) layout.findViewById(IdIds.archive_media_item_delete);

    // Guards against a position past the end, such as when the list shrinks before the view is
    // redrawn; in that case the layout is returned without being filled in.
    if (items.size() > position) {
      NamedEntry entry = items.get(position);
      title.setText(entry.getLabel());
      if (entry.isSelected()) {
        playIcon.setVisibility(View.GONE);
      } else {
        playIcon.setVisibility(View.VISIBLE);
      }

      if(editMode) {
        delete.setVisibility(View.VISIBLE);
        // The listener receives the delete view's id as the action and the captured row position,
        // so the owner decides what deletion means.
        delete.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if(listener!=null){
              listener.onProgressChanged(IdIds.archive_media_item_delete, position);
            }
          }
        });
      }else{
        delete.setVisibility(View.GONE);
      }

      // Falls back to the default picture until the background load for this path has cached a
      // bitmap.
      pic.setImageBitmap(getCachedBitmap(entry.getValue()));
    }
    return layout;
  }


  public List<NamedEntry> getItems() {
    return items;
  }

  public boolean isEditMode(){
    return editMode;
  }

  public void setEditMode(boolean editMode){
    this.editMode=editMode;
    this.notifyDataSetChanged();
  }

  public ArrayList<String> getPaths(){
      ArrayList<String> paths=new ArrayList<>();
      for(NamedEntry entry:items){
          paths.add(entry.getValue());
      }
      return paths;
  }

  /**
   * Clears the shared cache and recycles the default picture. Rows drawn afterwards with no cached
   * bitmap get null.
   */
  public void release() {
    SessionCache.getInstance().clearBitmapCache();
    if (defaultBitmap != null) {
      defaultBitmap.recycle();
    }
    defaultBitmap = null;
  }

  /**
   * Removes only the first matching path, so a path listed twice is loaded twice. It then starts
   * the next queued load, which keeps the chain going until the queue is empty.
   */
  private void removePendingPath(String path){
    for(int i=0;i<pendingPaths.size();i++){
      if(pendingPaths.get(i).equals(path)){
        pendingPaths.remove(i);
        break;
      }
    }

    if(pendingPaths.size()>0){
      loadThumbnail(pendingPaths.get(0));
    }
  }

  private void loadThumbnail(final String path) {
    String msg = "downloadSDCardBitmap " + path;

    AsyncTask<Void, Void, Bitmap> pic = new AsyncTask<Void, Void, Bitmap>() {

      @SuppressLint("NewApi")
      @Override
      protected Bitmap doInBackground(Void... params) {

        // Image mode decodes the file itself, while video mode asks the platform for a thumbnail
        // of a video frame. A video with no thumbnail returns the default picture, which is then
        // cached under that path, so its row keeps showing it. An image load that returns null
        // caches nothing.
        if (imageMode) {
          String msg = "doInBackground " + path;
          return SdcardImages.loadImageFromPath(path);
        } else if (Build.VERSION.SDK_INT > 7) {
          Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, 2);
          if(bitmap!=null) {
            return bitmap;
          }else{
            return defaultBitmap;
          }
        }
        return defaultBitmap;
      }

      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }

      @Override
      protected void onPostExecute(Bitmap bit) {
        super.onPostExecute(bit);
        // Only a non-null bitmap is cached; either way the queue moves forward.
        if (bit != null) {
          bitmapCache.put(path, bit);
          String msg = "onPost " + path;
          notifyDataSetChanged();
        }
        removePendingPath(path);
      }
    };

    pic.execute();
  }

  /**
   * Looks up by the exact path string; a missing key returns the default picture rather than null.
   */
  private Bitmap getCachedBitmap(String path) {
    String msg = "getBitmap " + path;
    if (bitmapCache.containsKey(path)) {
      return bitmapCache.get(path);
    }
    return defaultBitmap;
  }
}
