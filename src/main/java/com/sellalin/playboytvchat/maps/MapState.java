/*
 * Holds one shared map camera position (latitude, longitude and zoom), read and written through
 * the single instance from getInstance.
 */
package com.sellalin.playboytvchat.maps;

public class MapState {

	private static final MapState instance = new MapState();
	private double latitude;
	private double longitude;
	/**
	 * Zoom starts at 17, while latitude and longitude start at 0.0 until set.
	 */
	private float zoom = 17;

	private MapState() {
		// Singleton
	}

	public static MapState getInstance() {
		return instance;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getZoom() {
		return zoom;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setZoom(float zoom) {
		this.zoom = zoom;
	}
}
