package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;

import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;

import java.util.HashMap;
import java.util.List;

public class PhotoGalleryAdapter2 extends BaseAdapter implements ImageLoadListener{
	private List<String> imageUrls;
	private Activity activity;
	private Bitmap placeholderBitmap, avatarBitmap;
	private HashMap<String, Bitmap> bitmapCache;	
	/**
	 * Holds the image view of the cell bound most recently; each getView call replaces it.
	 */
	private EnlargedImageView currentImageView;
	/**
	 * Keeps the first image view seen for each position so releaseImages can clear its bitmap;
	 * later views for the same position are not recorded.
	 */
	private HashMap<Integer, ImageView> imageViews;
	private ListView listView;
	private int screenWidth;
	/**
	 * Screen height minus 90 pixels, set by measureScreen and passed to setForcedSize as the
	 * tallest allowed image.
	 */
	private int maxHeight;
	/**
	 * Grows by 1 or 2 per updateDownloadCounter call and is reset to 0 once it reaches 5.
	 */
	private int downloadCounter = 0;
	private boolean showPlaceholder = true;
	private boolean released = false;
	/**
	 * Rewritten on every loadBitmap call, so in getView it describes the position just loaded.
	 */
	private boolean loading = false;
	
	public PhotoGalleryAdapter2(Activity activity, List<String> imageUrls, ListView listView, boolean femalePhoto){
		
		this.activity = activity;
		this.imageUrls = imageUrls;
		this.listView = listView;
		this.released = false;
		bitmapCache = new HashMap<String, Bitmap>();
		
		placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.photo_placeholder);
		
		imageViews = new HashMap<Integer, ImageView>();
		if(femalePhoto == true){
			avatarBitmap = BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.avatar_female);
		}else{
			avatarBitmap = BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.avatar_male);
		}
		
		measureScreen(this.activity);
		
		if(this.imageUrls.size() > 0){
			updateDownloadCounter();
    	}		
	}
	
	private void measureScreen(Activity activity){
		float scale = activity.getResources().getDisplayMetrics().density;
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
	    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	    int height = displayMetrics.heightPixels;
	    int width = displayMetrics.widthPixels;
	     
	    // For example a 1280-pixel-tall display gives a maxHeight of 1190.
	    maxHeight = height - (int)(90);
	    screenWidth = (int) width;
		
	}
	
	
	/**
	 * Adds 1, or 2 when there are more than 4 URLs or maxHeight exceeds 1000; at 5 or more it
	 * resets and requests a collection. With steps of 2 the counter goes 2, 4, 6, so every third
	 * call triggers it; with steps of 1 every fifth call does.
	 */
	public void updateDownloadCounter(){
    	String logMessage = "download Images, counter " + downloadCounter;
    	
    	downloadCounter++;
    	
    	if(imageUrls.size() > 4 || maxHeight > 1000){ 
    		downloadCounter++;
    	}
    	
    	//request a garbage collection
    	if(downloadCounter >= 5){
    		downloadCounter = 0;
    		System.gc();
    	}
	}
	
	public List<String> getImageUrls(){
		return this.imageUrls;
	}
	
	/**
	 * Recycles the cached bitmaps, then lets releaseImages blank the views and set released, then
	 * recycles the placeholder and avatar bitmaps.
	 */
	public void release(){

			//delete the old bitmaps
			if((bitmapCache != null)  &&  (bitmapCache.size() > 0)){
				Bitmap tempImage;
				for (String key : bitmapCache.keySet()) {
					tempImage = bitmapCache.get(key);
					if((tempImage != null) && (tempImage.isRecycled() == false)){
						tempImage.recycle();
						tempImage = null;
					}
				}
				bitmapCache.clear();
			}
		
			releaseImages();
		
			//recycle the placeholder bitmap
			if(placeholderBitmap != null){placeholderBitmap.recycle();}
			
			//release the avatar
			if(avatarBitmap != null){avatarBitmap.recycle();}						
		}
	
	@Override
	public int getCount() {
		
		if (imageUrls != null) {
            return imageUrls.size();
        }
        return 0;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself; getItemId does the same.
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
		if(imageViews.containsKey(position) == false){
			//set the dictionary
			imageViews.put(position, currentImageView);
		}
		
		//define the galleryItem
		if(imageUrls.size() > position){
			
			// After a release no bitmaps are drawn or downloaded; the cell is blanked and returned
			// as is.
			if(released == true){
				currentImageView.setImageBitmap(null);
				return rowLayout;				
			}
					
			//get the image, starting a download if it is not cached
	    	Bitmap galleryItemBitmap = loadBitmap(imageUrls.get(position));
	    	
	    	// A null or recycled bitmap falls back to the empty drawable, decoded anew on each
	    	// such bind.
	    	if((galleryItemBitmap != null) && (galleryItemBitmap.isRecycled() == false) ){
		    	int imageHeight = galleryItemBitmap.getHeight();
		    	int imageWidth = galleryItemBitmap.getWidth();
		    	
		    	//size the view from the image and screen dimensions
		    	currentImageView.setForcedSize(imageHeight, imageWidth, maxHeight, screenWidth);
		    	currentImageView.setImageBitmap(galleryItemBitmap);
	    		    	
	    	}else{
	    		String logMessage = "Setting Empty Bitmap @ " + position;
	    		currentImageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), DrawableIds.empty));
	    	}
	    	
	    	// loadBitmap ran just above for this position, so the bar shows only while this cell's
	    	// image is still downloading.
	    	if(loading == true && showPlaceholder == true){
	    		progressBar.setVisibility(View.VISIBLE);
				String logMessage = "showLoading TRUE   @ " + position;
	    	}else{
	    		progressBar.setVisibility(View.GONE);
				String logMessage = "showLoading FALSE  @ " + position;
	    	}
	    	
		}
		return rowLayout;		
	}
	
	@Override
	public void onImageCached(String url) { 
		String logMessage = "handleObjectCached " + url;
		//check the list to see if this object is in the list
		if(containsUrl(url) == true){			
			try{
				activity.runOnUiThread(new Runnable() {
	        		public void run() {
	        			notifyDataSetChanged();
	        		}
	        	});					
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets loading in every branch so getView can rely on it. If ImageLoader reports the URL
	 * cached but getBitmap yields null, null is stored and getView shows the empty drawable.
	 */
	private Bitmap loadBitmap(String url){
		//check the cache
		if(bitmapCache.containsKey(url) == true){
			loading = false;
			return bitmapCache.get(url);
		}else{
			//check if the image is in the memory cache
			if(ImageLoader.getInstance().isCached(url) == true){
				//move from the image loader cache to our local cache
				bitmapCache.put(url, ImageLoader.getInstance().getBitmap(url));
				loading = false;
				return bitmapCache.get(url);
			}else{
				//initiate the async download
				loading = true;
				ImageLoader.getInstance().loadImage(url, this, true);
				
				//return the image placeholder
				if(showPlaceholder == true){
					return placeholderBitmap;
				}else{
					return avatarBitmap;
				}
			}	
		}
	}
	

	
	@Override
	public void onImageError(String url, Exception e) {
		String logMessage = "handleObjectCacheError " + url;
	}
	@Override
	public void onImageProgress(String source, int total) {
	}
	
	/**
	 * Linear scan that skips null entries; true on the first equal URL.
	 */
	private boolean containsUrl(String url){
		boolean found = false;
		
		for(String match : imageUrls){
			if(match != null && match.equals(url) == true){
				found = true;
				break;
			}
		}
		
		return found;
	}

	/**
	 * Sets released first so getView stops binding, blanks every tracked view, then recycles and
	 * clears the adapter's cache.
	 */
	public void releaseImages(){
		released = true;
		
		if((imageViews != null)  &&  (imageViews.size() > 0)){
			for (Integer position : imageViews.keySet()) {
				imageViews.get(position).setImageBitmap(null);
			}
			
			//remove from list
			imageViews.clear();
		}
		
		//delete the old bitmaps
		if((bitmapCache != null)  &&  (bitmapCache.size() > 0)){
			Bitmap tempImage;
			for (String key : bitmapCache.keySet()) {
				tempImage = bitmapCache.get(key);
				if((tempImage != null) && (tempImage.isRecycled() == false)){
					tempImage.recycle();
					tempImage = null;
				}
			}
			bitmapCache.clear();
		}
	}	
}
