/*
 * Adds the current user's own photo state to PhotosModel: an id, approval and main flags, and a
 * delete mark.
 */
package com.sellalin.playboytvchat.model;

public class MyUserPhotoModel extends PhotosModel {

	// Serialization id
	private static final long serialVersionUID = 1562234038102668003L;
	
	// Properties
	private long mPhotoId = 0;
	/**
	 * -1 means not yet set, and isPhotoValid needs both flags set. Because 0 counts as set,
	 * approved 0 and main 0 make a photo valid yet neither approved nor main.
	 */
	private int mUserMain = -1;
	private int mApproved = -1;
	private boolean isMarkedToDelete = false;
	
	
	// Getters
	@Override
	public long getPhotoId()
	{
		return mPhotoId;
	}
	
	@Override
	public boolean isMarkedToDelete()
	{
		return isMarkedToDelete;
	}
	
	@Override
	public boolean isPhotoApproved()
	{
		return (mApproved == 1);
	}
	
	public boolean isPhotoMain()
	{
		return (mUserMain == 1);
	}
	
	public boolean isPhotoValid()
	{
		boolean result = false;
		
		if (mApproved != -1 && mUserMain != -1)
		{
			result = true;
		}

		return result;
	}
	
	
	// Setters
	@Override
	public void setPhotoId(long photoId)
	{
		mPhotoId = photoId;
	}
	
	@Override
	public void setMarkedToDelete(boolean markedToDelete)
	{
		isMarkedToDelete = markedToDelete;
	}
	
	@Override
	public void setApproved(int approved)
	{
		mApproved = approved;
	}
	
	public void setMainPhoto(int main)
	{
		mUserMain = main;
	}

}
