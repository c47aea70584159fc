/*
 * Carries an error id and message, and classifies the message as an authorisation error by
 * matching its text.
 */
package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;

public class OpenTokErrorModel extends DocumentObject {
	
	// Serialization id
	private static final long serialVersionUID = 873999740776980451L;
	
	// Properties
	private String errorId = null;
	private String errorMessage = null;
	
	
	// Constructors
	public OpenTokErrorModel()
	{
		super("OpenTokErrorModel");
	}
	
	
	// Getters
	public String getErrorId()
	{
		return errorId;
	}
	
	public String getErrorMessage()
	{
		return errorMessage;
	}
	
	public boolean hasErrorMessage()
	{
		boolean result = false;
		
		// Null and empty both mean there is no message.
		if ((errorMessage != null) && (errorMessage.length() > 0))
		{
			result = true;
		}
		
		return result;
	}
	
	public boolean hasAuthorizationError()
	{
		boolean result = false;

		// Literal, case-sensitive substring match on this exact spelling, so "Authorization" or
		// "authorisation" does not count; hasErrorMessage first rules out null and empty messages.
		if (hasErrorMessage() && errorMessage.contains("Authorisation"))
		{
			result = true;
		}

		return result;
	}
	
	
	// Setters
	public void setErrorId(String errorId)
	{
		this.errorId = errorId;
	}
	
	public void setErrorMessage(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

}
