package com.sellalin.playboytvchat.controller;

/**
 * The server no longer accepts the session: the user has to log in again.
 */
public class AuthenticationException extends Exception {
	private static final long serialVersionUID = 1L;

	public AuthenticationException() {
		super("Authorisation required");
	}
}
