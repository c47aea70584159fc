/*
 * Declares the common contract for chat server requests, with chained setters for URL, XML
 * response handlers and listener, and connect() to send.
 */
package com.sellalin.playboytvchat.request;

import app.xml.XmlElementHandler;

public interface Request
{
	public Request setUrl( String url );
	
	public String getUrl();
	
	public Request setBaseUrl( String baseUrl );
	
	public Request addResponseHandler( XmlElementHandler handler );

	
	public Request setListener( RequestListener listener);
	
	public void connect();
	
}
