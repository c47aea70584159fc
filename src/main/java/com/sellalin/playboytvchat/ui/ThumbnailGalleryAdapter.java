/*
 * Shows images read from storage through SdcardImages, one cell per URL. queueDownloads copies the
 * URLs into pendingUrls and starts the first load; each finished load stores its bitmap in the
 * SessionCache bitmap map, refreshes the list and calls onImageLoaded, which removes that URL and
 * starts the head of the queue, so loads run one at a time in list order. getView reads the shared
 * map and shows the placeholder until an image arrives. recycleBitmaps recycles only the
 * placeholder, leaving cached bitmaps in the shared map.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.sellalin.playboytvchat.model.SessionCache;
import com.sellalin.playboytvchat.utils.SdcardImages;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ThumbnailGalleryAdapter extends BaseAdapter{
	private List<String> urls, pendingUrls;
	private Activity activity;
	private Bitmap placeholderBitmap;
	private HashMap<String, Bitmap> bitmapCache;	
	private EnlargedImageView currentImageView;
	private int screenWidth;
	private int maxHeight;

	
	
	public ThumbnailGalleryAdapter(Activity activity, List<String> urls){		
		this.activity = activity;
		this.urls = urls;
		// The map comes from the SessionCache singleton, so images stored here are visible to
		// other users of that cache and can already be present when the adapter is created.
		bitmapCache = SessionCache.getInstance().getBitmapCache();
		placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.photo_placeholder);
		HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();
		measureScreen(this.activity);
		queueDownloads();
	}
	
	
	/**
	 * Falls back to the placeholder, so a null result means the cache maps the URL to null or the
	 * placeholder failed to decode.
	 */
	private Bitmap getBitmap(String url){
			if(bitmapCache.containsKey(url)){
				return bitmapCache.get(url);
			}else{
				return placeholderBitmap;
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
	public Object getItem(int arg0) {
		return arg0;
	}


	@Override
	public long getItemId(int arg0) {
		return arg0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		
		RelativeLayout rowLayout;
		if(convertView == null){
			//set the base layout
			rowLayout = (RelativeLayout)activity.getLayoutInflater().inflate(LayoutIds.photo_gallery_cell, null);
		}else{
			rowLayout = (RelativeLayout)convertView;
		}
				
		//get the layout and update
		currentImageView = (EnlargedImageView)rowLayout.findViewById(IdIds.photo_gallery_image);
		ProgressBar progressBar = (ProgressBar)rowLayout.findViewById(IdIds.photo_load_bar);
		
		if(urls.size() > position){
			Bitmap bitmap = getBitmap(urls.get(position));
			// With a bitmap the view is sized from its dimensions and the bar is hidden; with null
			// the bar shows and the view is cleared.
			if(bitmap != null){
				progressBar.setVisibility(View.GONE);
				currentImageView.setForcedSize(bitmap.getHeight(), bitmap.getWidth(), maxHeight, screenWidth);
		    }else{
		    	progressBar.setVisibility(View.VISIBLE);
		    }	
		    currentImageView.setImageBitmap(bitmap);
		}		    	
	    
		return rowLayout;
	}
	
	/**
	 * Works on a copy so removals from the queue do not change the list the adapter displays.
	 */
	private void queueDownloads(){
		pendingUrls = new ArrayList<String>();
		
		for(String url : urls){
			pendingUrls.add(url);
		}
		
		if(pendingUrls.size() > 0){
			loadImage(pendingUrls.get(0));
		}
	}
	
	private void measureScreen(Activity activity){
		float scale = activity.getResources().getDisplayMetrics().density;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    int height = displayMetrics.heightPixels;
	    int width = displayMetrics.widthPixels;
	     
	    // For example a 1280-pixel-tall display gives a maxHeight of 1150.
	    maxHeight = height - (int)(130);
	    screenWidth = (int) width;
		
	}		
	

	/**
	 * A null result is not cached, but the url is still removed and the next load starts.
	 */
	private void loadImage(final String url){  
		// onPostExecute runs on the UI thread, so the cache write, the refresh and the queue
		// changes all happen there.
		AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {
        @Override
        protected Bitmap doInBackground(Void... params) {
        	return SdcardImages.loadImageFromSdcard(activity, url);
        }
        
        @Override
        protected void onPreExecute() {
                super.onPreExecute();
        }
        
        @Override
        protected void onPostExecute(Bitmap bitmap) {
        	super.onPostExecute(bitmap);
        	if(bitmap != null){
                //move to a cache
                bitmapCache.put(url,bitmap);

                String logMessage = "onPost " + url;
                
                notifyDataSetChanged();

                //remove from pending
                onImageLoaded(url);
        	}else{
                //skip an image that could not be loaded and continue with the rest
                onImageLoaded(url);
        	}        	
        }
		};
		
		task.execute();
		
	}
	
	/**
	 * Removes only the first equal entry, so duplicates load again: for URLs a, b, a the loads are
	 * a, b, then a once more.
	 */
	private void onImageLoaded(String url){
		
		
		for(int i=0; i < pendingUrls.size(); i++){
			if(pendingUrls.get(i).equals(url)){
				pendingUrls.remove(i);
				break;
			}
		}
		
		//load the next item in the list
		if(pendingUrls.size() > 0){
			loadImage(pendingUrls.get(0));
		}
	}
	
	public void recycleBitmaps(){
		if(placeholderBitmap != null){
			placeholderBitmap.recycle();
		}
	}
}
