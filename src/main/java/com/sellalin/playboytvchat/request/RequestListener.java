/*
 * Callbacks through which a request reports its final status value or an error.
 */
package com.sellalin.playboytvchat.request;

public interface RequestListener 
{
	public void onStatus( int status );
	
	
	public boolean onError( Exception e );

}
