/*
 * Carries one map point (latitude and longitude as floats) and the list of UserModel entries tied
 * to it, naming itself "MapGalleryData" to the DocumentObject parent.
 */
package com.sellalin.maleforce.model;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.playboytvchat.model.UserModel;

import java.util.ArrayList;
import java.util.List;

public class MapGalleryData extends DocumentObject {
	
	private static final long serialVersionUID = -9067761964574146161L;
	
	private float latitude, longitude;
	
	private List<UserModel> users;
	
	public MapGalleryData() {
		super("MapGalleryData");
		// Starts with an empty list, so getUsers is non-null and hasUsers is false until setUsers
		// or the list constructor replaces it.
		users = new ArrayList<UserModel>();
	}
		
	public float getLatitude() {
		return latitude;
	}
	public float getLongitude() {
		return longitude;
	}
	public List<UserModel> getUsers() {
		return users;
	}
	public boolean hasUsers() {
		// Checks for null as well as for emptiness, because setUsers and the list constructor
		// store whatever they are given, null included.
		return (users != null && users.size() > 0);
	}
		
	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}
	public void setUsers(List<UserModel> users) {
		this.users = users;
	}
	
	/**
	 * Keeps the caller's list object itself, so later additions to that list show up through
	 * getUsers and hasUsers.
	 */
	public MapGalleryData(List<UserModel> users) {
		super("MapGalleryData");
		this.users = users;
	}
}
