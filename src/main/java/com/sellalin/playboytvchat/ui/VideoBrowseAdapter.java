/*
 * Builds video cells for a list of TimedToken entries and plays a clip inside the VideoView of a
 * given row. getView records which VideoView currently stands for each position, and playVideo
 * looks a row up in that map. For a remote clip, playVideo asks the ImageLoader to fetch the URL
 * with this adapter as listener. When onImageLoaded reports a URL containing ".mp4", the row whose
 * token appears in that URL is played again, this time from the cached file under the app files
 * directory. Playback events go to the VisibilityListener: loading, started, completed (onShow)
 * and error (onHide).
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.playboytvchat.model.TimedToken;
import com.sellalin.playboytvchat.q.VisibilityListener;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class VideoBrowseAdapter extends BaseAdapter implements ImageLoadListener {

	private List<TimedToken> videos;
	private Activity activity;
	/**
	 * Maps each position to the VideoView currently bound to it; getView keeps each view under at
	 * most one position.
	 */
	private HashMap<Integer, VideoView> videoViews;
	private VisibilityListener listener;
	private Bitmap defaultBitmap;
	
	public VideoBrowseAdapter(Activity activity, List<TimedToken> videos, VisibilityListener listener)
	{
		this.activity = activity;
		this.videos = videos;
		this.listener = listener;
		HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
		defaultBitmap = BitmapFactory.decodeResource(activity.getResources(), DrawableIds.default_unisex);
		videoViews = new HashMap<Integer, VideoView>();
	}
	
	@Override
	public int getCount() {

		if ( videos != null )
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

		RelativeLayout mainLayout;
		if ( convertView == null )
		{
			mainLayout = (RelativeLayout)activity.getLayoutInflater().inflate(LayoutIds.video_browsing_main_item, null);
		}
		else
		{
			mainLayout = (RelativeLayout)convertView;
		}
		
		VideoView videoView = (VideoView)mainLayout.findViewById(IdIds.video_view);
		LinearLayout progressLayout = (LinearLayout)mainLayout.findViewById(IdIds.progress_layout);
		
		// The latest view handed out for a position is recorded. When convertView reuse moves a
		// view to another row, its entry for the old position is removed.
		this.videoViews.values().remove(videoView);
		this.videoViews.put(position, videoView);
		
		String D = "getView " + position;
		
		// Positions past the list still get a cell, without reading from videos.
		if (videos.size() > position)
		{
			TimedToken vid = videos.get(position);
		}
		
        return mainLayout;
	}

	@Override
	public void onImageLoaded(final String url) {
		
		String D = "handleObjectCache " + url;
		
		try
		{
			activity.runOnUiThread(
					new Runnable()
					{
						public void run() 
						{
							if ( url.contains(".mp4") )
							{
								String path = new File(activity.getFilesDir(), ImageLoader.getInstance().getCacheKey(url).toString()).getAbsolutePath();
								
								for (int i = 0; i < videos.size(); i++)
								{
									TimedToken video = videos.get(i);
									if ( url.contains(video.getToken()) )
									{
								        // Passing true makes playVideo read the cached local file
								        // instead of requesting the download again.
								        playVideo(i, url, true);
										break;
									}	
								}	
							}
							notifyDataSetChanged();
						}
					}
					);	
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public List<TimedToken> getVideos()
	{
		return this.videos;
	}

	@Override
	public void onImageProgress(String url, int percentage) {
		
	}

	@Override
	public void onImageError(String url, Exception e) {

		String D = "handleObjectCacheError " + url;
		
	}

	/**
	 * Does nothing when no VideoView is recorded for the position. A view that is already playing
	 * is left untouched, including its listeners.
	 */
	public void playVideo(final int position, final String url, final boolean isLocalFile)
	{
		
		String D = "PlayVideoClip " + position + " From File " + isLocalFile + "\n url: " + url;
		
		if ( this.videoViews.containsKey(position))
		{
			final VideoView videoView = this.videoViews.get(position);
			// only one playback per view at a time
			if ( videoView.isPlaying() )
			{
				return;
			}
			videoView.setVisibility(View.VISIBLE);
			
			// Returning true marks the error as handled, so VideoView shows no error dialog of its
			// own; the listener is told to hide instead.
			videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
		        public boolean onError(MediaPlayer mp, int what, int extra) {
					boolean errorHandled = true;
				 	if (listener != null)
			    	{
				 		listener.onHide();
					}
		            return errorHandled; 
		        }
			});

			videoView.setOnCompletionListener(
					new MediaPlayer.OnCompletionListener()
					{
						@Override public void onCompletion(MediaPlayer mp) 
						{
        					if (listener != null)
        					{
        						listener.onShow();
        					}
						}
					}
				);		
        	
			// All listeners are attached before a path is set, because preparing starts with
			// setVideoPath; playback begins only once onPrepared fires.
			videoView.setOnPreparedListener(
	            	new MediaPlayer.OnPreparedListener()
	            	{
	            		@Override	public void onPrepared(MediaPlayer mp) {
	                    	
	            			videoView.start();
	            			videoView.requestFocus();
	            			
        					if (listener != null)
        					{
        						listener.onPlaybackStarted();
        					}
	            		}
					});
			
			if ( isLocalFile )
			{
				// The file path is built the same way as in onImageLoaded: the files directory
				// joined with the loader's cache key for the URL.
				String fpath = new File(activity.getFilesDir(), ImageLoader.getInstance().getCacheKey(url).toString()).getAbsolutePath();
				videoView.setMediaController( new MediaController(this.activity) );
				videoView.setVideoPath(fpath);
			}
			else
			{
				// Nothing plays yet: the download is requested and the listener told that loading
				// has started. Playback follows through onImageLoaded.
				requestVideoFile( url, videos.get(position), position );
				
				if ( listener != null)
				{
					listener.onVideoLoading();
				}
			}
		}
	}
	
   	/**
   	 * Only the URL is passed on; the token and position arguments are not read here.
   	 */
   	private void requestVideoFile(String url, TimedToken timed_token, int pos)
   	{
   		ImageLoader.getInstance().load(url, this, true);
   	}
	
}
