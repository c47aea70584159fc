/*
 * Caches a resolved address line together with the coordinates it was resolved for and the time it
 * was resolved. hasCoordinatesChanged tells callers whether to resolve it again.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class AddressLocationModel extends DocumentObject {

	private static final long serialVersionUID = 4190881499649764804L;
	public static final String TAG = "AddressLocationModel";

	private String addressLine;
	private double latitude;
	private double longitude;
	/**
	 * Epoch milliseconds, compared against System.currentTimeMillis; the default 0 makes the entry
	 * count as stale.
	 */
	private long lastUpdated;

	public AddressLocationModel() {
		super(TAG);
	}

	public String getAddressLine() {
		// A null address is returned as an empty string, so callers should use hasAddressLine to
		// test for presence.
		return addressLine == null ? "" : addressLine;
	}

	public long getLastUpdated() {
		return lastUpdated;
	}
	
	public double getLatitude() {
		return latitude;
	}
	
	public double getLongitude() {
		return longitude;
	}

	public boolean hasAddressLine() {
		return addressLine != null && addressLine.length() > 0;
	}

	/**
	 * True when either coordinate differs by exact double comparison, when there is no address, or
	 * when more than 86,400,000 ms (24 hours) have passed. For example, an entry updated 25 hours
	 * ago at the same point still returns true.
	 */
	public boolean hasCoordinatesChanged(double latitude, double longitude) {
		return (this.latitude != latitude || this.longitude != longitude) 
				|| !hasAddressLine()
				|| (System.currentTimeMillis() - lastUpdated) > (1000 * 60 * 60 * 24);
	}

	public void setAddressLine(String addressLine) {
		this.addressLine = addressLine;
	}

	public void setLastUpdated(long lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
	
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
