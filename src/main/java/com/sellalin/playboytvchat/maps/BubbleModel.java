/*
 * Holds one map bubble's data as a document object with the type name "bubble_model": a nullable
 * count plus a latitude and longitude kept as strings. Plain getters and setters give access, and
 * all three fields start as null.
 */
package com.sellalin.playboytvchat.maps;

import com.sellalin.common.dom.DocumentObject;

public class BubbleModel extends DocumentObject {

	private static final long serialVersionUID = -2327432227865242250L;
	
	public BubbleModel() {
		super("bubble_model");
	}

	private Integer mNumber = null;
	private String mLatitude = null;
	private String mLongitude = null;

	public String getLatitude() {
		return mLatitude;
	}

	public String getLongitude() {
		return mLongitude;
	}

	public Integer getNumber() {
		return mNumber;
	}

	public void setLatitude(String latitude) {
		this.mLatitude = latitude;
	}

	public void setLongitude(String longitude) {
		this.mLongitude = longitude;
	}

	public void setNumber(Integer number) {
		this.mNumber = number;
	}
}
