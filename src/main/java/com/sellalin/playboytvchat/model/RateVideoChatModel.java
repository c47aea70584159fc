package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class RateVideoChatModel extends DocumentObject {
	public static final String TAG = "RateVideoChatModel";
	// Serialization identifier
	private static final long serialVersionUID = -1557099890692602537L;

	private long lastShown;
	private boolean hasRated = false;
	private int totalVideoChats = 0;
	
	public RateVideoChatModel() {
		super(TAG);
	}

	/**
	 * Sums up the total number of video chats made by users.
	 */
	public void addVideoChat() {
		totalVideoChats += 1;
	}
	
	public long getLastShown() {
		return lastShown;
	}
	
	public int getTotalVideoChats() {
		return totalVideoChats;
	}
	
	public boolean hasRated() {
		return hasRated;
	}
	
	/**
	 * Determines if the prompt should be shown:
	 * 5 days passed since its last prompt
	 */
	public boolean isTimeToShow() {
		// 432000000 ms is 5 × 24 × 60 × 60 × 1000; the check is strict, and with lastShown at its
		// default 0 a fresh model is always due.
		return ((System.currentTimeMillis() - lastShown) > 432000000L);  // Only shown every 5 days  
	}
	
	/**
	 * Sets whether this instance has been rated
	 */
	public void setHasRated(boolean hasRated) {
		this.hasRated = hasRated;
	}
	
	/**
	 * Sets last time the prompt was shown to a user
	 * @param l Time in milliseconds
	 */
	public void setLastShown(long l) {
		// A time in the future postpones the prompt until five days after it.
		lastShown = l;
	}
	
	public void setTotalVideoChats(int total) {
		totalVideoChats = total;
	}
}
