package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class FilterCityModel extends DocumentObject {
	/** Serial Version ID */
	private static final long serialVersionUID = 3494431127977470681L;	

	/** City Name and Code */
	private String mName = null;	
	/**
	 * The city id defaults to 0, not null. Calling setCityId(null) can still make it null.
	 */
	private Long mCityId = 0L;
	
	/** Constructor. */
	public FilterCityModel() {
		super("FilterCityModel");
	}

	/** Gets the City Code */
	public Long getCityId() { return mCityId; }	
	
	/** Gets the City Name */
	public String getName() { return mName; }
	
	/** Sets the City Code */
	public void setCityId(Long aCityId) { mCityId = aCityId; }	
	
	/** Sets the City Name */
	public void setName(String aName) { mName = aName; }
}
