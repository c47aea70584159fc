/*
 * Wraps an optional LimitMessagesModel and reports whether it carries any limits.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class LimitsModel extends DocumentObject {
	
	// Constants
	public static final String TAG = "LimitsModel";
	
	// Serialization id
	private static final long serialVersionUID = -7407035593628828191L;
	
	// Properties
	private LimitMessagesModel mLimitMessageModel = null;
		
	// Constructors
	public LimitsModel()
	{
		super(TAG);
	}
	
	
	// Getters
	public boolean hasLimitMessages()
	{
		boolean result = false;
		
		// A missing sub-model counts as no limits, and the null check is evaluated first so
		// hasLimits is never called on null.
		if ((mLimitMessageModel != null) && mLimitMessageModel.hasLimits())
		{
			result = true;
		}
		
		return result;
	}
	
	public LimitMessagesModel getLimitMessageModel()
	{
		return mLimitMessageModel;
	}
	
	
	// Setters
	public void setLimitMessageModel(LimitMessagesModel limitMessageModel)
	{
		mLimitMessageModel = limitMessageModel;
	}

}
