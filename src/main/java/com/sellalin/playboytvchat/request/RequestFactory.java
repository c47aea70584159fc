/*
 * Chooses which Request implementation to build: a SimpleRequest when simple is true, otherwise a
 * ServerRequest, both bound to the given context.
 */
package com.sellalin.playboytvchat.request;

import android.content.Context;

public class RequestFactory {

	
	public RequestFactory() {
	}
	
	public Request createRequest( boolean simple, Context context )
	{
		return simple ? new SimpleRequest( context ) : new ServerRequest( context );
	}

}
