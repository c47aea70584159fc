/*
 * Keeps one process-wide set of integer settings keyed by name, plus a server date, behind a
 * lazily created shared instance. getInstance creates the instance on first use. resetModel drops
 * it, so the next getInstance starts with an empty map and no date, while references taken earlier
 * still point at the old instance.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

import java.util.Date;
import java.util.HashMap;

public class MobileSettingsModel extends DocumentObject{
	
	// Constants
	public static final String MESSAGE_VIDEO_MAX_SIZE = "message_video_maximum_size";
	/**
	 * These keys have no dedicated getter here and are read through getValueById.
	 */
	public static final String BASIC_LIMIT_VIDEOS_WATCHED = "basic_limit_videos_watched";
	public static final String BASIC_LIMIT_MESSAGES_SENT = "basic_limit_messages_sent";
	public static final String SERVER_TIME = "server_time";
	
	// Serialization id
	private static final long serialVersionUID = -2528751056617923366L;
	
	// Settings
	private HashMap<String, Integer> mSettings = new HashMap<String, Integer>();
	
	// Server date
	private Date serverDate;
	
	// Shared Instance
    private static MobileSettingsModel sharedInstance = null;
    
    
    // Constructors
 	private MobileSettingsModel()
 	{
 		super("MobileSettingsModel");
 	}
 	
 	public static MobileSettingsModel getInstance()
 	{
 		if(sharedInstance == null)
 		{
 			sharedInstance = new MobileSettingsModel();
 		}
 		
 		return sharedInstance;
 	}
 	
 	// Getters
 	public HashMap<String, Integer> getSettings()
 	{
 		return mSettings;
 	}
 	
 	public Integer getValueById(String key)
 	{
 		if(mSettings != null)
 		{
 			// Returns null for a key that was never added.
 			return mSettings.get(key);
 		}
 		else
 		{
 			return null;
 		}
 	}
 	
 	public Integer getMaxVideoSize()
 	{
 		if(mSettings != null)
 		{
 			return mSettings.get(MESSAGE_VIDEO_MAX_SIZE);
 		}
 		else
 		{
 			return null;
 		}
 	}
 	
 	public Date getServerDate()
 	{
 		return serverDate;
 	}
 	
 	// Setters
 	public void addSetting(String id, int value)
 	{
 		// The int is boxed, and adding an existing id replaces its earlier value.
 		mSettings.put(id, value);
 	}
 	
 	public void setServerDate(Date serverDate)
 	{
 		this.serverDate = serverDate;
 	}
 	
 	// Reset
 	public static void resetModel()
 	{
 		sharedInstance = null;
 	}
}
