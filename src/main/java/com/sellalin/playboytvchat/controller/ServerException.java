package com.sellalin.playboytvchat.controller;

/**
 * This class is used if server error occurs or if server is in maintenance mode.
 * 
 * 
 */
public class ServerException extends Exception {

	/**
	 * Exception tag.
	 */
	public static final String EXCEPTION_MESSAGE = "ServerException";
	/**
	 * Maintenance tag.
	 */
	public static final String MAINTENANCE_EXCEPTION = "MaintenanceException";
	/**
	 * Page not found tag.
	 */
	public static final String PAGE_NOT_FOUND_MESSAGE = "PageNotFoundException";

	/**
	 * Default serial ID.
	 */
	private static final long serialVersionUID = 4217244390715447454L;
	/**
	 * Error code sent from server.
	 */
	private Integer mErrorCode = null;
	/**
	 * Error message sent from server.
	 */
	private String mErrorMessage = null;

	/**
	 * Constructor.
	 * @param message Error message.
	 * @param errorCode Error code.
	 */
	public ServerException(String message, Integer errorCode){
		// The message goes to the superclass and is also kept in mErrorMessage. setErrorMessage
		// changes only the field, so getMessage keeps returning the constructor value.
		super(message);
		mErrorMessage = message;
		// The code is an Integer, so a null passed here comes back unchanged from getErrorCode.
		mErrorCode = errorCode;
	}

	/**
	 * Getter for error code.
	 * @return Error code.
	 */
	public Integer getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Getter for error message.
	 * @return Error message.
	 */
	public String getErrorMessage() {
		return mErrorMessage;
	}

	/**
	 * Sets error code.
	 * @param errorCode Error code.
	 */
	public void setErrorCode(Integer errorCode) {
		mErrorCode = errorCode;
	}

	/**
	 * Sets error message.
	 * @param errorMessage Error message.
	 */
	public void setErrorMessage(String errorMessage) {
		mErrorMessage = errorMessage;
	}
}
