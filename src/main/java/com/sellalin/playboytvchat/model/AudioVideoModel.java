package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.Date;

/**
 * Media item holding a display path and creation date, both null until set.
 */
public class AudioVideoModel extends DocumentObject {
	/** Serial Version ID */
	private static final long serialVersionUID = 1928002836143096935L;
	
	/** Item attributes */
	private String mPath = null;
	private Date mDate = null;
	
	/** Type */
	public static final String AUDIO = "Audio";
	public static final String VIDEO = "Video";

	/** Constructor. */
	public AudioVideoModel(String type) {
		// The type string goes straight to the parent constructor; this class keeps no copy of it.
		super(type);
	}

	/** Gets the date of creation */
	public Date getDate() { return mDate; }

	/** Gets the path of item for display */
	public String getPath() { return mPath; }

	/** Checks if path is set */
	public boolean hasPath() { return mPath != null && mPath.length() > 0; } 
	
	/** Sets the date of creation */
	public void setDate(Date date) { mDate = date; }

	/** Sets the path of item for display */
	public void setPath(String path) { mPath = path; }
}
