/*
 * Shows a grid of photo slots in one of two modes fixed by the constructor: the user's public
 * photos (MyUserPhotoModel) or private photos (PhotosModel). Each constructor first builds
 * photoUrls, one entry per photo in list order, so a grid position indexes both the list and its
 * URL. Public cells load through Glide, while the private constructor queues ImageLoader downloads
 * whose onImageCached callbacks store rounded bitmaps in bitmapCache and refresh the grid on the
 * UI thread. Taps on a photo or on the edit button are passed to the ProgressListener as a view id
 * plus position, and delete mode is read from the shared MyUserPhotosModel on every count and
 * bind. recycleBitmaps sets released so later download callbacks are ignored.
 */
package com.sellalin.playboytvchat.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cache.ImageLoadListener;
import app.cache.ImageLoader;
import app.util.BitmapEffects;

import com.sellalin.playboytvchat.base.BaseActivity;
import com.sellalin.playboytvchat.q.ProgressListener;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.playboytvchat.model.MyUserPhotoModel;
import com.sellalin.playboytvchat.model.MyUserPhotosModel;
import com.sellalin.playboytvchat.model.PhotosModel;
import com.sellalin.xpandedlibrary.DrawableIds;
import com.sellalin.xpandedlibrary.IdIds;
import com.sellalin.xpandedlibrary.LayoutIds;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoChooserAdapter extends BaseAdapter implements ImageLoadListener{
	private Activity activity;
	private ImageView photoView, cameraIcon;
	private TextView moderationText;
	private List<MyUserPhotoModel> myPhotos;
	private List<PhotosModel> privatePhotos;
	private List<String> photoUrls;
	/**
	 * released is set only by recycleBitmaps and makes onImageCached return at once, so no bitmaps
	 * are added after the cache was recycled.
	 */
	private boolean isPrivate, isPremium, released = false;
	
	/**
	 * Shared model taken from the ApplicationModel singleton; getCount and getView read its delete
	 * mode and photo limits on each call, so changes made elsewhere show on the next refresh.
	 */
	private MyUserPhotosModel myPhotosModel;
	private LinearLayout bottomLayer;
	private ProgressListener listener;
	/**
	 * Defaults to 0, so until setFirstLockedIndex is called every empty slot of a private,
	 * non-premium grid shows the locked upload icon.
	 */
	private int firstLockedIndex;
	
	/**
	 * Keyed by the full photo URL and holding rounded copies; filled only by onImageCached and
	 * read only by getCachedBitmap, which the private-mode cells use.
	 */
	private HashMap<String, Bitmap> bitmapCache;	
	private Bitmap placeholderBitmap;
	private boolean editable = false;

	/**
	 * Public-mode constructor: isPrivate stays false and privatePhotos stays null.
	 */
	public PhotoChooserAdapter(Activity activity, List<MyUserPhotoModel> myPhotos, String baseUrl, ProgressListener listener, boolean editable){
		this.activity = activity;
		this.myPhotos = myPhotos;
		this.listener = listener;
		this.editable = editable;
		myPhotosModel = ApplicationModel.getInstance().getMyUserPhotosModel();

		//get the male place holder
		if(BaseActivity.isLargeScreen(activity) == true){				
			// Large screens get the male thumbnail and other screens the female one; either way it
			// is rounded with radius 6.
			placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.avatar_male_thumbnail);
			placeholderBitmap = BitmapEffects.roundCorners(placeholderBitmap,6);
		}else{
			//get the female placeholder
			placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.avatar_female_thumbnail);
			placeholderBitmap = BitmapEffects.roundCorners(placeholderBitmap,6);
		}
				
		bitmapCache = new HashMap<String, Bitmap>();
		// Only builds URLs; public images are fetched by Glide when each cell is bound.
		buildPhotoUrls(baseUrl);
	}
	
	
	/**
	 * Private-mode constructor; the placeholder here is the male thumbnail without rounded
	 * corners.
	 */
	public PhotoChooserAdapter(Activity activity, List<PhotosModel> privatePhotos, String baseUrl, ProgressListener listener, boolean isPrivate, boolean isPremium, boolean editable){
		this.activity = activity;
		this.privatePhotos = privatePhotos;
		this.listener = listener;
		this.isPrivate = isPrivate;
		this.isPremium = isPremium;
		this.editable = editable;
		myPhotosModel = ApplicationModel.getInstance().getMyUserPhotosModel();

		
		String logMessage = "Private photo items: " + this.privatePhotos.size();
				
		placeholderBitmap = BitmapFactory.decodeResource(this.activity.getResources(), DrawableIds.avatar_male_thumbnail);
		bitmapCache = new HashMap<String, Bitmap>();
		// Also starts the downloads, passing this adapter as the listener, so callbacks may arrive
		// as soon as the constructor returns.
		buildPrivateUrls(baseUrl);
	}
	
	
	/**
	 * Returns the placeholder until onImageCached has stored a bitmap for the URL; empty-string
	 * URLs of photos without an image keep the placeholder.
	 */
	private Bitmap getCachedBitmap(String url){	
		if(bitmapCache.containsKey(url)){
			return bitmapCache.get(url);
		}else{
			return placeholderBitmap;
		}
	}
	
	/**
	 * Collects private photos flagged for deletion, in list order; it reads privatePhotos, which
	 * only the private-mode constructor sets.
	 */
	public List<PhotosModel> getMarkedPhotos(){
		List<PhotosModel> markedPhotos = new ArrayList<PhotosModel>();
		
		for(PhotosModel photo : privatePhotos){
			if(photo.isMarkedToDelete() == true){
				markedPhotos.add(photo);
			}
		}
		
		return markedPhotos;
	}
	
	/**
	 * Branch order matters: private mode counts its list; editable outside delete mode counts
	 * myPhotos; editable in delete mode counts the shared model's photos; otherwise the count is
	 * the model's photo limit, e.g. 3 photos with a limit of 6 gives 6 cells, the last 3 shown as
	 * empty slots.
	 */
	@Override
	public int getCount() {
		
		if(isPrivate == true){
			if(privatePhotos != null){
				return this.privatePhotos.size();
			}
		}else if(editable == true && myPhotosModel.isInDeleteMode() == false){
			if(this.myPhotos != null){
				return this.myPhotos.size();
			}
		}else if(editable == true && (myPhotosModel != null)){
			return myPhotosModel.getPhotos().size();
		}else if(myPhotosModel != null && myPhotosModel.getMaxPhotos() != null){
			return myPhotosModel.getMaxPhotos();
		}
		return 0;
	}

	
	/**
	 * Items carry no object or id; callers learn the tapped cell only from the position passed to
	 * the listener.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Reuses convertView when given; the view fields are overwritten on each call, so they point
	 * only at the most recently bound cell.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		LinearLayout rowLayout;
		if(convertView == null){
			//set the base layout
			rowLayout = (LinearLayout)activity.getLayoutInflater().inflate(LayoutIds.photo_chooser_cell, null);
		}else{
			rowLayout = (LinearLayout)convertView;
		}
				
		//get the layout and update
		photoView = (ImageView)rowLayout.findViewById(IdIds.photo);
		bottomLayer = (LinearLayout)rowLayout.findViewById(IdIds.bottom_layer);
		moderationText = (TextView)rowLayout.findViewById(IdIds.moderation_text);
		cameraIcon = (ImageView)rowLayout.findViewById(IdIds.camera_icon);
		
		if(isPrivate == true){
			bottomLayer.setVisibility(View.GONE);
			PhotosModel photo;
			
			// Positions past the list get a blank PhotosModel and are drawn as an upload slot.
			if(position < this.privatePhotos.size()){
				photo = privatePhotos.get(position);
			}else{
				photo = new PhotosModel();
			}
			
			if(photo.isPrivatePhotoValid() == true){				
				cameraIcon.setVisibility(View.GONE);				
				// photoUrls was built one entry per private photo, so the same position picks this
				// photo's URL.
				photoView.setImageBitmap(getCachedBitmap(photoUrls.get(position)));
				if(photo.isPhotoApproved() == true){
					moderationText.setVisibility(View.GONE);
				}else{
					moderationText.setVisibility(View.VISIBLE);
				}
				
								
				photoView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						PhotosModel photo = privatePhotos.get(position);
						String logMessage = "photo " + position;
						if(listener != null){
							listener.onProgressChanged(IdIds.photo, position);
						}
					}					
				});
												
			}else{
				// Empty slot: shows the upload icon and still reports taps with the photo id, so
				// the listener can start an upload for this position.
				cameraIcon.setVisibility(View.VISIBLE);
				cameraIcon.setImageResource(DrawableIds.icon_photo_upload);
				moderationText.setVisibility(View.GONE);
				bottomLayer.setVisibility(View.GONE);
				
				photoView.setImageBitmap(null);
				photoView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onProgressChanged(IdIds.photo, position);
						}
					}					
				});
				
					// Locks only empty slots of non-premium users at or past firstLockedIndex,
					// e.g. with index 2 the slots 0 and 1 show the normal upload icon and slots 2
					// onward the locked one.
					if(isPrivate == true && isPremium == false && position >= firstLockedIndex){
						cameraIcon.setImageResource(DrawableIds.icon_upload_photo_locked);
					}				
			}
			
			// Outside delete mode the button background is not set in this branch.
			if(editable == true){
				Button editPickBtn = (Button)rowLayout.findViewById(IdIds.edit_pic_btn);
				editPickBtn.setVisibility(View.VISIBLE);
				String logMessage = "Private pic: " + position + " " + photo.isMarkedToDelete();
				
				if(myPhotosModel.isInDeleteMode() == true){
					if(photo.isMarkedToDelete() == true){
						editPickBtn.setBackgroundResource(DrawableIds.delete_btn_on);
					}else{
						editPickBtn.setBackgroundResource(DrawableIds.delete_btn_off);
					}
				}
				
				editPickBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						String logMessage = "privateGallery - editPickBtn " + position;
						if(listener != null){
							listener.onProgressChanged(IdIds.edit_pic_btn, position);
						}
					}					
				});
			}
			
			
		}else{
			MyUserPhotoModel myPhoto;
			
			// In the non-editable count the grid can be longer than myPhotos, so extra positions
			// become blank models and show the camera icon.
			if(myPhotos.size() > position){
				 myPhoto = myPhotos.get(position);
			}else{
				myPhoto = new MyUserPhotoModel();
			}
							
			if(myPhoto.isPhotoValid() == true){				
				cameraIcon.setVisibility(View.GONE);
				 				
				// The bottom layer shows only on an approved main photo; a photo awaiting
				// moderation shows the moderation text instead.
				if(myPhoto.isPhotoApproved() == true){
					moderationText.setVisibility(View.GONE);
					
					if(myPhoto.isPhotoMain() == true){
						bottomLayer.setVisibility(View.VISIBLE);
					}else{
						bottomLayer.setVisibility(View.GONE);
					}					
				}else{
					moderationText.setVisibility(View.VISIBLE);
					bottomLayer.setVisibility(View.GONE);
				}
				
				String url = photoUrls.get(position);
				String logMessage = "Public photo: " + url;
				Glide.with(activity).load(url).into(photoView);
								
			}else{
				cameraIcon.setVisibility(View.VISIBLE);
				moderationText.setVisibility(View.GONE);
				// Loading a null source through Glide clears any request still bound to a reused
				// view, so an earlier photo cannot land in this empty slot.
				Glide.with(activity).load((String) null).into(photoView);
				bottomLayer.setVisibility(View.GONE);
				
				photoView.setImageBitmap(null);
			}
			
			if(editable == true){
				final Button editPickBtn = (Button)rowLayout.findViewById(IdIds.edit_pic_btn);
				editPickBtn.setVisibility(View.VISIBLE);
				
				// In delete mode the button shows the mark state; otherwise it shows whether this
				// photo is the main picture.
				if(myPhotosModel.isInDeleteMode() == true){
					if(myPhoto.isMarkedToDelete() == true){
						editPickBtn.setBackgroundResource(DrawableIds.delete_btn_on);
					}else{
						editPickBtn.setBackgroundResource(DrawableIds.delete_btn_off);
					}
				}else{
					if(myPhoto.isPhotoMain() == true){
						editPickBtn.setBackgroundResource(DrawableIds.icon_mainpic_selected);
					}else{
						editPickBtn.setBackgroundResource(DrawableIds.icon_mainpic_notselected);
					}
				}
				
				editPickBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						if(listener != null){
							listener.onProgressChanged(IdIds.edit_pic_btn, position);
						}
					}					
				});
			}
		}				
		return rowLayout;		
	}
	
	
	/**
	 * Called by ImageLoader, which may be off the UI thread, hence the refresh through
	 * runOnUiThread. URLs already stored are skipped so a repeated callback does not round and
	 * store a second copy; downloaded images use radius 8.
	 */
	@Override
	public void onImageCached(String url) {  
	
		if(released == true){return;}
		
		if((bitmapCache != null) && (bitmapCache.containsKey(url) == false)){							
			//add the bitmap to the cache
		    Bitmap img = ImageLoader.getInstance().getBitmap(url);
		    if(img != null){
		    	Bitmap cachedImage = BitmapEffects.roundCorners(img, 8);
		    	bitmapCache.put(url, cachedImage);
		    	activity.runOnUiThread(new Runnable() {
	        		public void run() {
	        			notifyDataSetChanged();
	        		}
	        	});
		    }	
		    
		}
	}
	
	@Override
	public void onImageError(String url, Exception e) {		
	}
	
	@Override
	public void onImageProgress(String url, int total) {
	}
	
	public List<MyUserPhotoModel> getMyPhotos(){
		return myPhotos;
	}
	
	public List<PhotosModel> getPrivatePhotos(){
		return privatePhotos;
	}

	/**
	 * Prefers the large image, then the medium one, and adds an empty string otherwise so each
	 * index stays aligned with myPhotos.
	 */
	private void buildPhotoUrls(String baseUrl) {
		photoUrls = new ArrayList<String>();
		
		for(MyUserPhotoModel photo : myPhotos){
			if(photo.hasLargePhoto() == true){
				photoUrls.add(baseUrl + "/" + photo.getLarge());
			}else if(photo.hasMediumPhoto() == true){
				photoUrls.add(baseUrl + "/" + photo.getMedium());
			}else{
				photoUrls.add("");
			}
		}
	}
	
	//index from which the add photo buttons are shown locked
	public void setFirstLockedIndex(int index){
		this.firstLockedIndex = index;
	}
	
	/**
	 * Photos without an extra-large image are skipped, so an index in the returned list can differ
	 * from the grid position when some photos lack one.
	 */
	public ArrayList<String> getXLargeUrls(String baseUrl) {
		ArrayList<String> urls = new ArrayList<String>();
		
		if(isPrivate == true){
			for(PhotosModel photo : privatePhotos){
				if(photo.hasXLargePhoto() == true){
					urls.add(baseUrl + photo.getXLarge());
				}
			}
			
		}else{
			for(MyUserPhotoModel photo : myPhotos){
				if(photo.hasXLargePhoto() == true){
					urls.add(baseUrl + photo.getXLarge());
				}
			}
		}
		
		return urls;
	}
	
	
	public void recycleBitmaps(){
		// Set before recycling so any onImageCached arriving afterwards is ignored instead of
		// storing into the cleared cache.
		released = true;
		
		if(placeholderBitmap != null){
			placeholderBitmap.recycle();
		}
		if(bitmapCache != null){
			Bitmap img;
			for(String key : bitmapCache.keySet()){
				img = bitmapCache.get(key);
				if(img != null){
					img.recycle();
				}
			}
			bitmapCache.clear();
		}
	}
	
	
	/**
	 * Same choice of large, then medium, then empty string as buildPhotoUrls, but baseUrl is
	 * joined with no separator here.
	 */
	private void buildPrivateUrls(String baseUrl) {
		photoUrls = new ArrayList<String>();
		
		for(PhotosModel photo : privatePhotos){
			if(photo.hasLargePhoto() == true){
				photoUrls.add(baseUrl + photo.getLarge());
			}else if(photo.hasMediumPhoto() == true){
				photoUrls.add(baseUrl + photo.getMedium());
			}else{
				photoUrls.add("");
			}
		}
		
		int length = photoUrls.size();
		
		//start the downloads in reverse order
        if(length > 0){
        	do{  
        		ImageLoader.getInstance().loadImage(photoUrls.get(length-1), this, true);
        		length--;
        	}while(length > 0);
        }	
	}
}
