/*
 * Holds a location as four strings (address, postcode, latitude and longitude), each set and read
 * on its own with no parsing or validation.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class LocationModel extends DocumentObject {
	
	// Constants
	public static final String TAG = "LocationModel";
	
	// Serialization id
	private static final long serialVersionUID = -8810032650066163907L;
	
	// Properties
	private String mAddress = null;
	private String mPostcode = null;
	/**
	 * Coordinates are kept as text, so callers have to parse them before doing any arithmetic.
	 */
	private String mLatitude = null;
	private String mLongitude = null;
	
	// Constructors
	public LocationModel()
	{
		super(TAG);
	}
	
	
	// Getters
	public String getAddress()
	{
		return mAddress;
	}
	
	public String getPostcode()
	{
		return mPostcode;
	}
	
	public String getLatitude()
	{
		return mLatitude;
	}
	
	public String getLongitude()
	{
		return mLongitude;
	}
	
	public boolean hasAddress()
	{
		boolean result = false;
		
		// Null and an empty string both count as no address; a single space still counts as
		// present, because the length is not trimmed.
		if ((mAddress != null) && (mAddress.length() > 0))
		{
			result = true;
		}
		
		return result;
	}
	
	public boolean hasPostcode()
	{
		boolean result = false;
		
		// Same rule as hasAddress: null or empty means no postcode.
		if ((mPostcode != null) && (mPostcode.length() > 0))
		{
			result = true;
		}
		
		return result;
	}
	
	
	// Setters
	public void setAddress(String address)
	{
		mAddress = address;
	}
	
	public void setPostcode(String postcode)
	{
		mPostcode = postcode;
	}
	
	public void setLatitude(String latitude)
	{
		mLatitude = latitude;
	}
	
	public void setLongitude(String longitude)
	{
		mLongitude = longitude;
	}

}
