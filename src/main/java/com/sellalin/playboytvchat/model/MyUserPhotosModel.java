/*
 * Holds the current user's photo gallery: a photos path, counts for the maximum, total and
 * in-moderation photos, a delete-mode flag and the list of photos. Filtered views (approved,
 * marked to delete, main) are computed from the list on each call and share its photo objects, so
 * changing a returned photo changes the gallery too.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.ArrayList;
import java.util.List;

public class MyUserPhotosModel extends DocumentObject {
	
	// Constants
	public static final String TAG = "MyPhotosModel";
	
	// Serialization id
	private static final long serialVersionUID = 1095261976242085280L;
	
	// Properties
	private String pathPhotos;
	private Integer mMaxPhotos;
	private Integer mAllPhotos;
	private Integer mPhotosInModeration;
	/**
	 * This flag is not tied to the per-photo marks, so leaving delete mode keeps them until
	 * resetPhotosMarkedToDelete runs.
	 */
	private boolean isInDeleteMode = false;
	private List<MyUserPhotoModel> mPhotos = new ArrayList<MyUserPhotoModel>();
	
	
	// Constructors
	public MyUserPhotosModel()
	{
		super(TAG);
	}
	
	
	// Getters
	public String getPathPhotos()
	{
		return pathPhotos;
	}
	
	public Integer getMaxPhotos()
	{
		return mMaxPhotos;
	}
	
	public Integer getAllPhotos()
	{
		return mAllPhotos;
	}
	
	public Integer getPhotosInModeration()
	{
		return mPhotosInModeration;
	}
	
	public boolean isInDeleteMode()
	{
		return isInDeleteMode;
	}
	
	public boolean hasPhotos()
	{
		boolean result = false;
		
		if (mPhotos != null && mPhotos.size() > 0)
		{
			result = true;
		}
		
		return result;
	}
	
	public List<MyUserPhotoModel> getPhotos()
	{
		return mPhotos;
	}
	
	public List<MyUserPhotoModel> getApprovedPhotos()
	{
		List<MyUserPhotoModel> photos = new ArrayList<MyUserPhotoModel>();
		
		for (MyUserPhotoModel model : mPhotos)
		{
			if (model.isPhotoApproved())
			{
				photos.add(model);
			}
		}

		return photos;
	}
	
	public MyUserPhotoModel getMainPhoto()
	{
		MyUserPhotoModel photoModel = null;
		
		for (MyUserPhotoModel model : mPhotos)
		{
			// The first photo flagged as main, in list order, wins; the result is null when no
			// photo is flagged.
			if (model.isPhotoMain())
			{
				photoModel = model;
				break;
			}
		}

		return photoModel;
	}
	
	public List<MyUserPhotoModel> getPhotosMarkedToDelete()
	{
		List<MyUserPhotoModel> markedModels = new ArrayList<MyUserPhotoModel>();
		
		for (MyUserPhotoModel model : mPhotos)
		{
			if (model.isMarkedToDelete())
			{
				markedModels.add(model);
			}
		}

		return markedModels;
	}
	
	public boolean areTherePhotosMarked()
	{
		boolean result = false;
		
		// Stops at the first marked photo rather than building a list as getPhotosMarkedToDelete
		// does.
		for (MyUserPhotoModel model : mPhotos)
		{
			if (model.isMarkedToDelete())
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	
	// Setters
	public void setPathPhotos(String photosPath)
	{
		pathPhotos = photosPath;
	}
	
	public void setMaxPhotos(Integer maxPhotos)
	{
		mMaxPhotos = maxPhotos;
	}
	
	public void setAllPhotos(Integer allPhotos)
	{
		mAllPhotos = allPhotos;
	}
	
	public void setPhotosInModeration(Integer photosInModeration)
	{
		mPhotosInModeration = photosInModeration;
	}
	
	public void setInDeleteMode(boolean isInDeleteMode)
	{
		this.isInDeleteMode = isInDeleteMode;
	}
	
	public void addPhoto(MyUserPhotoModel photo)
	{
		mPhotos.add(photo);
	}
	
	public void resetPhotosMarkedToDelete()
	{
		for (MyUserPhotoModel model : mPhotos)
		{
			// Clears the marks in place on every photo, including photos returned earlier by
			// getPhotosMarkedToDelete.
			model.setMarkedToDelete(false);
		}
	}
	
	
	// Reset
	@Override
	public void reset()
	{
		super.reset();
		
		// After the base reset, this override only swaps in a new photo list; lists returned
		// earlier keep the old photos.
		mPhotos = new ArrayList<MyUserPhotoModel>();
	}
	
}
