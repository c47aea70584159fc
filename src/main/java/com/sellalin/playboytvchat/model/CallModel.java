package com.sellalin.playboytvchat.model;

import com.sellalin.common.dom.DocumentObject;
import com.sellalin.xpandedlibrary.StringIds;

import java.util.Date;

/**
 * Call Data Model.
 * This class is used save recent calls.
 */
public class CallModel extends DocumentObject {
	/** Serial Version ID */
	private static final long serialVersionUID = 7618175428202995200L;

	/** Call results */
	public static final int CALL_RESULT_ERROR       = 0;
	/**
	 * getResultResource maps these codes to string resources. CALL_RESULT_CHECK has no label of
	 * its own.
	 */
	public static final int CALL_RESULT_MISSED_CALL = 1;
	public static final int CALL_RESULT_ANSWERED    = 2;
	public static final int CALL_RESULT_HANGUP      = 3;
	public static final int CALL_RESULT_CHECK       = 4;

	/** Call History data */
	private UserModel mUser = null;
	/**
	 * All call fields stay null until set; the duration is in seconds.
	 */
	private Date mDate = null;
	private String mNumber = null;
	private Integer mDuration = null;
	private Integer mResult = null;
	
	/** Constructor. */
	public CallModel() {
		super("CallModel");
	}
	
	/** Gets the Date of the Call */
	public Date getDate() { return mDate; }

	/** Gets the Duration (in sec) of the Call */
	public Integer getDuration() { return mDuration; }

	/** Gets the Number called*/
	public String getNumber() { return mNumber; }
	
	/** Gets the Result of the Call */
	public Integer getResult() { return mResult; }	

	/** Gets Result of Call, as a String Resource */
	public int getResultResource() {
		// A result must be set first: the switch unboxes mResult, and a null throws
		// NullPointerException.
		switch (mResult) {
		case CALL_RESULT_ERROR:
		return StringIds.call_log_error;
		case CALL_RESULT_MISSED_CALL:
		return StringIds.call_log_missed_call;
		case CALL_RESULT_ANSWERED:
		// Answered and hung-up calls share the same answered label.
		case CALL_RESULT_HANGUP:
		return StringIds.call_log_answered;
		// CALL_RESULT_CHECK and any unknown code get the empty string resource.
		default:
			return StringIds.empty;
		}
	}
	
	/** Gets the User of the Call */
	public UserModel getUser() { return mUser; }
		
	/** Sets the Date of the Call */
	public void setDate(Date aDate) { mDate = aDate; }

	/** Sets the Duration (in sec) of the Call */
	public void setDuration(Integer aDuration) { mDuration = aDuration; }
	
	/** Sets the Number called */
	public void setNumber(String aNumber) { mNumber = aNumber; }	

	/** Sets the Result of the Call */
	public void setResult(Integer aResult) { mResult = aResult; }
	
	/** Sets the User of the Call */
	public void setUser(UserModel aUser) { mUser = aUser; }	
}
