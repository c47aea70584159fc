package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.ArrayList;
import java.util.List;

public class FilterCountryModel extends DocumentObject {
	/** Serial Version ID */
	private static final long serialVersionUID = 8673890150106077784L;
		
	/** Log tag */
	public static final String TAG = "FilterCountryModel";	

	/** Country Name and  Country Code */
	private String mName = null;	
	private String mCode = null;	
	
	/** Cities of this country */
	private List<FilterCityModel> mCites = null;	
	
	/** Constructor. */
	public FilterCountryModel() {
		// The city list is created up front, so addCity and getCites never meet a null list.
		super(TAG);
		mCites = new ArrayList<FilterCityModel>();
	}

	/** Adds a city to list of cities */
	public void addCity(FilterCityModel city) { mCites.add(city); }
	
	/** Gets List of cities*/
	public List<FilterCityModel> getCites() { return mCites; }

	/** Gets City Model given its name */
	public FilterCityModel getCity(String name) {
		// Exact, case-sensitive name match that returns the first city with that name, or null
		// when none matches. Every stored city needs a non-null name, or this throws
		// NullPointerException.
		for (FilterCityModel city : mCites) {
			if (city.getName().equals(name)) {
				return city;
			}
		}
		return null;
	}
	
	/** Gets the Country Code */
	public String getCode() { return mCode; }	
	
	/** Gets the Country Name */
	public String getName() { return mName; }

	/** Checks if this country model contains cities */
	public boolean hasCities() { return (mCites != null) && (mCites.size() > 0); }
		
	/** Sets the Country Code */
	public void setCode(String aCode) { mCode = aCode; }	
	
	/** Sets the Country Name */
	public void setName(String aName) { mName = aName; }	
	
}
