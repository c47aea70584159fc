/*
 * Maps user ids to cached photo paths. addPhotosMap replaces any earlier path for the same id, and
 * getPhoto returns null for an unknown id. getPhotosMap returns the live map, so changes made
 * through it show in this object.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.HashMap;

public class UserCachePhotoModel extends DocumentObject {
	public static final String TAG = "UserCachePhotoModel";
	private static final long serialVersionUID = 5577861875282363041L;
	
	private HashMap <String, String> photosMap = new HashMap<String, String>();
	
	public UserCachePhotoModel() {
		super(TAG);
	}
	
	public void addPhotosMap(String userId, String photoPath) {
		photosMap.put(userId, photoPath);
	}
	
	public String getPhoto(String userId) {
		if (photosMap  != null && photosMap.containsKey(userId)) {
			return photosMap.get(userId);
		}
		else {
			return null;
		}
	}
	
	public HashMap<String, String> getPhotosMap() {
		return photosMap;
	}
	
	public boolean hasPhotos() {
		return (photosMap != null && photosMap.isEmpty() == false);
	}
}
