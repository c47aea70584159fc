package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.Date;

/**
 * Model for tracking users shouts
 */
public class ShoutModel extends DocumentObject {
	// Serialization 
	private static final long serialVersionUID = -1819677134290256601L;
	// Shout date
	private Date mDate = null;
	// Shout Text
	private String mText = null;
	
	public ShoutModel() {
		super("ShoutModel");
	}
	
	/**
	 * Gets the date when the user set its shout
	 */
	public Date getDate() {
		return mDate;
	}

	/**
	 * Gets the users shout
	 */
	public String getText() {
		return mText;
	}
	// Gets if the user has a shout
	public boolean hasShout() {
		return (mText != null && mText.length() > 0); 
	}
	
	/**
	 * Sets the date of which the user set its shout
	 */
	public void setDate(Date date) {
		mDate = date;
	}

	/**
	 * Sets the shout text, ignoring null or blank text
	 */
	public void setText(String text) {
		// The text is stored untrimmed, and once set it cannot be cleared through this setter, so
		// hasShout stays true.
		if (text != null && text.trim().length() > 0) mText = text;
	}
}
