/*
 * Holds the caller's state as plain mutable fields with getters and setters; nothing is derived or
 * checked here, so each value is whatever a caller last set, and fields keep Java defaults (false,
 * 0, null) until then.
 */
package com.sellalin.nas.model;

/**
 * The calling user as the call flow sees them: login, account number and PIN for redeeming
 * points, whether the points suffice, mobile number and the network whose numbers are used.
 */
public class NasUserProfileModel {

	private boolean loggedIn;
	/**
	 * 0 until setAccountId is called.
	 */
	private long accountId;
	private int accountPin;
	/**
	 * A flag set by the caller; the points are not counted here.
	 */
	private boolean hasEnoughPoints;
	private boolean premium;
	private boolean verified;
	private boolean cruzrUser;
	private String mobileNumber;
	private String selectedNetwork;

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public long getAccountId() {
		return accountId;
	}

	public void setAccountId(long accountId) {
		this.accountId = accountId;
	}

	public int getAccountPin() {
		return accountPin;
	}

	public void setAccountPin(int accountPin) {
		this.accountPin = accountPin;
	}

	public boolean hasEnoughPoints() {
		return hasEnoughPoints;
	}

	public void setHasEnoughPoints(boolean hasEnoughPoints) {
		this.hasEnoughPoints = hasEnoughPoints;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public boolean isVerified() {
		return verified;
	}

	public void setVerified(boolean verified) {
		this.verified = verified;
	}

	public boolean isCruzrUser() {
		return cruzrUser;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	/**
	 * An empty string counts as no number, the same as null.
	 */
	public boolean hasMobileNumber() {
		return mobileNumber != null && mobileNumber.length() > 0;
	}

	public String getSelectedNetwork() {
		return selectedNetwork;
	}

	/**
	 * Stored as given; null or any name is accepted.
	 */
	public void setSelectedNetwork(String selectedNetwork) {
		this.selectedNetwork = selectedNetwork;
	}
}
