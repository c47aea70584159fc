package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.ArrayList;
import java.util.List;

public class FilterLocationModel extends DocumentObject {
	/** Serial Version ID */
	private static final long serialVersionUID = 664597644474311414L;
	
	/** List of Countries */
	private List<FilterCountryModel> mCountries = null;
	
	/** Last Update */
	private long mLastUpdate = 0;
	
	/**
	 * Plain list positions that default to 0. They are not checked against the country or city
	 * lists.
	 */
	private int mLastSelectedPosition = 0;
	private int mLastCityPosition = 0;
	
	/** Constructor. */
	public FilterLocationModel() {
		super("FilterLocationModel");
		// The country list is created up front, so addCountry never meets a null list.
		mCountries = new ArrayList<FilterCountryModel>();
	}
	
	/** Adds a country to list of countries */
	public void addCountry(FilterCountryModel aCountry) { mCountries.add(aCountry); }
	
	/** Gets List of Countries*/
	public List<FilterCountryModel> getCountries() { return mCountries; }

	/** Gets Country Model given its name */
	public FilterCountryModel getCountry(String name) {
		// Exact, case-sensitive match that returns the first country with that name, or null when
		// none matches. Every stored country must have a non-null name.
		for (FilterCountryModel country : mCountries) {
			if (country.getName().equals(name)) {
				return country;
			}
		}
		return null;
	}
	
	public int getLastCityPosition() { return mLastCityPosition; }
	
	public int getLastSelectedPosition() { return mLastSelectedPosition; }
	
	/** Gets Last Time List of Countries was Updated */
	public long getLastUpdate() { return mLastUpdate; }

	/** Checks if this object has countries */
	public boolean hasCountries() { return (mCountries != null) && (mCountries.size() > 0); }
	
	/** Checks if this location model is time to update */
	public boolean isTimeToUpdate() {
		// If do not contain countries, time to update
		if (!hasCountries()) return true;

		// If it has countries, check it does not expired (12 hours)
		long timeNow = System.currentTimeMillis();
		// 43200000 ms is 12 × 3600 × 1000, i.e. twelve hours. The list counts as fresh only while
		// the last update is positive and younger than that.
		if ((mLastUpdate > 0 ) && (timeNow - mLastUpdate < 43200000L)) {
			return false;
		} else {
			return true;
		}	
	}
	
	/** Resets data model */
	public void resetModel() { mCountries = new ArrayList<FilterCountryModel>(); }
	
	public void setLastCityPosition(int lastCityPosition) { mLastCityPosition = lastCityPosition; }
	
	public void setLastSelectedPosition(int lastSelectedPosition) { mLastSelectedPosition = lastSelectedPosition; }
	
	/** Sets Last Time List of Countries was Updated */
	public void setLastUpdate(long lastUpdate) { mLastUpdate = lastUpdate; }	
}
