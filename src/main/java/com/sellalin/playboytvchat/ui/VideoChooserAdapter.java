/*
 * Builds cells for private video slots. A valid video shows its thumbnail with play or processing
 * text, and any other slot shows a record prompt that becomes an unlock prompt at locked
 * positions. Taps on a cell's picture or bottom bar are reported to the ProgressListener as a view
 * id plus the position; the adapter starts nothing itself. Thumbnails pass through a local bitmap
 * map that is filled from the ImageLoader with an effect applied. A miss queues a load and shows
 * the placeholder until onImageLoaded redraws. thumbnailPaths and previewPaths run parallel to
 * videos.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;
import app.util.BitmapEffects;

import com.sellalin.playboytvchat.model.PrivateVideoModel;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoChooserAdapter extends BaseAdapter implements ImageLoadListener {

	private List<PrivateVideoModel> videos;
	/**
	 * Holds one entry per video. All entries are the empty strings written by
	 * buildPlaceholderLists, so every thumbnail lookup uses "" as its URL.
	 */
	private List<String> thumbnailPaths;
	private List<String> previewPaths;
	private Activity activity;
	private Bitmap placeholderBitmap;
	private HashMap<String, Bitmap> bitmapCache;
	private String baseUrl;
	
	/**
	 * These fields hold the views of the cell most recently bound by getView; each call overwrites
	 * them before reading them.
	 */
	private ImageView camera_icon;
	private ImageView videoPicView;
	private ImageView star_image;
	private TextView bottomLayerText;
	private LinearLayout bottomLayer;
	private RelativeLayout videoLayout;
	private TextView moderation_text;
	/**
	 * Starts at 0 until setFirstLockedIndex is called, so by default every non-valid slot counts
	 * as locked once locking applies.
	 */
	private int firstLockedIndex;
	private boolean premiumEnabled;
	private boolean unlocked;
	
	private ProgressListener listener;
	
	public VideoChooserAdapter(Activity activity, List<PrivateVideoModel> videos, String baseUrl, ProgressListener listener, boolean premiumEnabled, boolean unlocked)
	{
		this.activity = activity;
		this.videos = videos;
		this.baseUrl = baseUrl;
		this.listener = listener;
		this.premiumEnabled = premiumEnabled;
		this.unlocked = unlocked;
		
		// The placeholder goes through the same BitmapEffects call and argument as loaded
		// thumbnails, so both look alike.
		Bitmap originalBitmap = BitmapFactory.decodeResource(activity.getResources(), 
				DrawableIds.default_avatar_video_thumb);
        placeholderBitmap = BitmapEffects.applyEffect(originalBitmap,
                6);
		bitmapCache = new HashMap<String, Bitmap>();
		this.buildPlaceholderLists();
	}
	
	/**
	 * Fills both lists with one empty string per video, keeping indices aligned with videos.
	 */
	private void buildPlaceholderLists()
	{
		thumbnailPaths = new ArrayList<String>();
		previewPaths = new ArrayList<String>();
		for (int i = 0; i < videos.size(); i += 1)
		{
			PrivateVideoModel video = videos.get(i);
			thumbnailPaths.add("");
			previewPaths.add("");
		}
	}
	
	@Override
	public int getCount() {
		if (videos != null)
		{
			return videos.size();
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

		LinearLayout mainLayout;
		if (convertView == null)
		{
			mainLayout = (LinearLayout)activity.getLayoutInflater().inflate(LayoutIds.video_chooser_cell, null);
		}
		else
		{
			mainLayout = (LinearLayout)convertView;
		}
		
		videoLayout = (RelativeLayout)mainLayout.findViewById(IdIds.video_layout);
		bottomLayer = (LinearLayout)mainLayout.findViewById(IdIds.bottom_layer);
		videoPicView = (ImageView)mainLayout.findViewById(IdIds.video_pic);
		camera_icon = (ImageView)mainLayout.findViewById(IdIds.camera_icon);
		star_image = (ImageView)mainLayout.findViewById(IdIds.star_image);
		bottomLayerText = (TextView)mainLayout.findViewById(IdIds.bottom_layer_text);
		moderation_text = (TextView)mainLayout.findViewById(IdIds.moderation_text);
		
		// Reset on every bind, because a recycled cell keeps the previous slot's state.
		bottomLayer.setVisibility(View.VISIBLE);
		moderation_text.setVisibility(View.GONE);
		
		PrivateVideoModel video;
		
		// Positions past the list are bound from a new empty model and go through the same checks
		// as real items.
		if (position < videos.size())
		{
			video = videos.get(position);
		}
		else
		{
			video = new PrivateVideoModel();
		}
		
		if (video.isVideoValid())
		{
			camera_icon.setVisibility(View.VISIBLE);			
			camera_icon.setImageResource(DrawableIds.video_btn_81);
			videoPicView.setImageBitmap(this.loadThumbnail(thumbnailPaths.get(position)));
			
			if (video.isConverted())
			{
				bottomLayerText.setText(StringIds.play);
				star_image.setImageResource(DrawableIds.icon_favourite_off);
			}
			else
			{
				bottomLayerText.setText(StringIds.processing);
			}
			
			videoPicView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					PrivateVideoModel video = videos.get(position);

					String D = "video " + position;

					if (listener != null)
					{
						// Valid cells and record cells report the same view ids, so the listener
						// has to tell them apart by looking up the item at the position.
						listener.onProgressChanged(IdIds.video_pic, position);
					}
				}
			});

			bottomLayer.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onProgressChanged(IdIds.bottom_layer, position);
					}
					
				}
			});	
		}
		else
		{
			camera_icon.setVisibility(View.VISIBLE);			
			camera_icon.setImageResource(DrawableIds.icon_record_video);
			
			bottomLayerText.setText(activity.getString(StringIds.record_video));
			videoPicView.setImageResource(DrawableIds.btn_black_large);
			videoPicView.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onProgressChanged(IdIds.video_pic, position);
					}
					
				}
			});
			
			bottomLayer.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v)
				{
					if (listener != null)
					{
						listener.onProgressChanged(IdIds.bottom_layer, position);
					}
				}
			});		

			// The locked prompt needs all three conditions: premium enabled, not unlocked, and a
			// position at or above firstLockedIndex. For example, with firstLockedIndex 2,
			// non-valid slot 3 shows the locked icon and "unlock", while slot 1 keeps the record
			// prompt.
			if (this.premiumEnabled)
			{
				if (!unlocked)
				{
					if (position >= firstLockedIndex)
					{
						camera_icon.setImageResource(DrawableIds.icon_record_video_locked);
						bottomLayerText.setText(activity.getString(StringIds.unlock));
					}
				}
			}
		}
		
		return mainLayout;
	}

	@Override
	public void onImageLoaded(String key) 
	{		
		try {
			// Posts the refresh to the UI thread so the loader's callback can arrive on any
			// thread; any loaded key redraws every visible cell.
			activity.runOnUiThread(
					(new Runnable() {
						public void run() {
							notifyDataSetChanged();
						}
					})
				);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onImageProgress(String key, int percentage) {
	}

	@Override
	public void onImageError(String key, Exception e) {
		
	}
	
	public List<PrivateVideoModel> getVideos()
	{
		return this.videos;
	}
	
	/**
	 * Also recycles the shared placeholder, so call this only when no more cells will be bound.
	 */
	public void recycleBitmaps()
	{
		if (bitmapCache != null)
		{
			if (bitmapCache.size() > 0)
			{
				for (String key : bitmapCache.keySet())
				{
					Bitmap bm = bitmapCache.get(key);
					if (bm != null && !bm.isRecycled())
					{
						bm.recycle();
					}
				}
				bitmapCache.clear();
			}
		}
		
		if (this.placeholderBitmap != null)
		{
			this.placeholderBitmap.recycle();
		}
	}

	/**
	 * Takes effect only at the next bind; the caller must refresh the list for visible cells to
	 * change.
	 */
	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public void setFirstLockedIndex(int firstLockedIndex) {
		this.firstLockedIndex = firstLockedIndex;
	}
	
	/**
	 * A map hit is returned as stored. A loader-cache hit with a bitmap stores and returns a copy
	 * with the effect applied. A cached null stores nothing and returns the placeholder, so the
	 * loader is asked again on the next call. An uncached URL queues a load and returns the
	 * placeholder.
	 */
	private Bitmap loadThumbnail(String url)
	{
		if ( bitmapCache.containsKey(url) )
		{
			return bitmapCache.get(url);
		}
		else
		{
			if (ImageLoader.getInstance().isCached(url))
			{
				Bitmap b = ImageLoader.getInstance().getBitmap(url);
				if (b != null)
				{
					Bitmap originalBitmap = b;
					bitmapCache.put(url, BitmapEffects.applyEffect(originalBitmap, 6));
					return bitmapCache.get(url);
				}
			}
			else
			{
				// one hour in milliseconds
				ImageLoader.getInstance().loadWithExpiry(url, this, true, 3600000L);
				String D = "url added to the queue: " + url;
			}
		}
		
		return this.placeholderBitmap;
	}
}
