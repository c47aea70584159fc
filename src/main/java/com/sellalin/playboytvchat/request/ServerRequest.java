/*
 * ServerRequest runs an HTTP request through BaseRequest and parses the XML reply under one root
 * handler, whose tag name comes from a string resource. The root handler reads a "status"
 * attribute and turns 403, 404, 500 and 503 into SAXExceptions that wrap AuthenticationException
 * or ServerException. When the transaction finishes, onTransactionCompleted reports a status to
 * the RequestListener or fails the request. A failure goes through failRequest, then showError
 * (optionally behind an error dialog), then handleException. handleException unwraps the cause and
 * may restart LauncherActivity with an error code.
 */
package com.sellalin.playboytvchat.request;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.sellalin.playboytvchat.controller.AuthenticationException;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.controller.ServerException;
import com.sellalin.playboytvchat.error.ErrorDialog;
import com.sellalin.xpandedlibrary.LauncherActivity;
import com.sellalin.xpandedlibrary.StringIds;

import app.xml.XmlElementHandler;

import app.lib.core.http.BaseRequest;

import java.net.ProtocolException;

import org.xml.sax.SAXException;

public class ServerRequest extends BaseRequest implements Request {

	private RequestListener listener;
	
	/**
	 * Filled from the "message" attribute of a <response> element, once addDefaultHandler has been
	 * called.
	 */
	public String message = null;
	/**
	 * Status from a nested <response> element; onTransactionCompleted prefers it over bodyStatus.
	 */
	protected Integer responseStatus = null;
	/**
	 * Status from the root response tag, set whenever that tag starts.
	 */
	private Integer bodyStatus = null;
	private ProgressDialog progressDialog = null;
	/**
	 * A value of -1 in this and the next two resource fields means unset, so the matching progress
	 * dialog, toast or error dialog is skipped.
	 */
	private int progressResource = -1;
	private int toastResource  = -1;
	private int errorResource = -1;
	/**
	 * Root XML handler; every handler added later becomes its child, so it must exist before any
	 * addHandler call.
	 */
	private XmlElementHandler handler = null;
	private String responseTag = "response_body";
	
	
	public ServerRequest( Context context) {
		super( context);
		
		// The tag name must be loaded before setupResponseHandler, because the handler captures it
		// when it is created.
		responseTag = context.getString( StringIds.response_tag_value );
		setupResponseHandler();
	}
	

	
	private void redirectToLogin()
	{
		// Code 0 in the relaunch intent stands for an authentication failure.
		handleError( 0, null );
	}
	


	private void setupResponseHandler() {
		
		final String t = responseTag;
		
		handler = new XmlElementHandler( t)
		{
			@Override
			public void onStartElement() throws SAXException
			{
				String m = t;
				String s = "requestHandler - handleStartElement() " + m;
				// For example, status 403 throws an AuthenticationException, and handleException
				// turns that into a relaunch with code 0. Any status other than 403, 404, 500 and
				// 503 is only recorded.
				bodyStatus = getIntAttribute("status");
				if ( bodyStatus.intValue() == 403 )
				{
					throw new SAXException( new AuthenticationException() );
				}
				else if ( bodyStatus.intValue() == 404 )
				{
					throw new SAXException( new ServerException( "PageNotFoundException", 404 ));
				}
				else if ( bodyStatus.intValue() == 500 )
				{
					throw new SAXException( new ServerException( "ServerException", 500 ));
				}
				else if ( bodyStatus.intValue() == 503 )
				{
					throw new SAXException( new ServerException( "MaintenanceException", 503 ));
				}
			}		
		};
		// This uses super because this class overrides addHandler to nest under the root handler,
		// which would otherwise add the root to itself.
		super.addHandler( handler );
	}



	@Override
	public void connect() 
	{
		execute(); 	
	}
	
	
	public ServerRequest setErrorResource( int resource)
	{
		errorResource = resource;
		return this;
	}
	
	
	public ServerRequest setToastResource( int resource)
	{
		toastResource = resource;
		return this;
	}
	

	@Override
	public BaseRequest setRequestUrl( String url)
	{
		// Overrides the inherited setter so that a plain setRequestUrl call gets the configured
		// base URL prepended. setFullUrl calls super, so the two never recurse.
		setFullUrl( url);
		return this;
	}

	
	public ServerRequest setEndpoint( String ep )
	{
		// The path is appended to a separate base URL from ConfigController instead of the usual
		// one.
		super.setRequestUrl( ConfigController.getInstance().getPsychicBaseUrl() + ep);
		return this;
	}


	String errorMessageFor( int error )
	{
		String msg;
		switch( error )
		{
			case 400:
				msg = context.getString(StringIds.bad_request_400);
				break;
			case 401:
				msg = context.getString(StringIds.unauthorized_401);
				break;
			case 403:
				msg = context.getString(StringIds.forbidden_403);
				break;
			case 407:
				msg = context.getString(StringIds.proxy_authentication_required_407);
				break;
			case 408:
				msg = context.getString(StringIds.request_timeout_408);
				break;
			case 415:
				msg = context.getString(StringIds.unsupported_media_type_415);
				break;
			case 500:
				msg = context.getString(StringIds.internal_server_error_500);
				break;
			case 502:
				msg = context.getString(StringIds.bad_gateway_502);
				break;
			case 503:
				msg = context.getString(StringIds.service_unavailable_503);
				break;
			case 504:
				msg = context.getString(StringIds.gateway_timeout_504);
				break;
			default:
				// Codes with no entry of their own, such as 404, give the generic server error
				// text followed by " [404]".
				msg = context.getString(StringIds.server_error_5xx) + " [" + error + "]";
		}

		return msg;
	}


	public ServerRequest setProgressResource( int resource )
	{
		
		progressResource = resource;
		return this;
	}
	

	public final void dismissProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		// The field is cleared even when no dialog was shown, so repeated calls do nothing.
		progressDialog = null;
	}
	
	
	public final void showProgress()
	{

		if (progressResource != -1)
		{
			CharSequence message = context.getResources().getText(progressResource);
			progressDialog = ProgressDialog.show( context, null, message); 
		}
	}
	
	
	
	
	

	@Override
	public Request setUrl(String url) {
		// The URL is used as given, with no base prefix.
		setRawUrl( url);
		return this;
	}
		

	@Override
	public Request setBaseUrl(String url) {
		setFullUrl( url);
		return this;
	}


	public XmlElementHandler addDefaultHandler()
	{
		XmlElementHandler child = new XmlElementHandler( "response")
		{
			@Override
			public void onStartElement()
			{
				// These values are read in onTransactionCompleted only when the HTTP result is
				// 200.
				responseStatus = getIntAttribute("status");
				message = getStringAttribute("message");
				String s = "addDefaultResponseHandler: TAG - " + responseTag+ " Response: " + responseStatus;
			}		
		};
		// The child is attached under the root response tag, so it only matches <response>
		// elements inside it.
		handler.addChild( child );
		return child;
	}
	
	public static ServerRequest create(Activity activity)
	{
		return new ServerRequest( activity);
	}
	
	
	public ServerRequest setFullUrl( String url)
	{
		super.setRequestUrl( ConfigController.getInstance().getBaseUrl() + url);
		return this;
	}

	
	@Override
	public void execute()
	{
		// The progress dialog is opened before the transfer starts; it is closed in
		// onTransactionCompleted or failRequest.
		showProgress();
		super.execute();
	}
	
	
	@Override
	public Request addResponseHandler( XmlElementHandler handler )
	{
		// This routes through the overridden addHandler, so the handler is nested under the root
		// tag.
		addHandler( handler );
		return this;
	}
	
	
	final private void showError( final Exception error )
		{
		if ( errorResource != -1 )
			{
			if ( context instanceof Activity )
				{
				// With an Activity and an error resource, error handling waits until the user
				// dismisses the dialog; otherwise it runs at once.
				ErrorDialog.showError( (Activity) context, errorResource, error, new DialogInterface.OnDismissListener()
					{
						@Override
						public void onDismiss( DialogInterface dialog)
						{
							handleException( error );
						}
					});
				}
			else
				{
				handleException( error);
				}
			}
		else
			{
			handleException( error );
			}
		}
		
	
	@Override
	public Request setListener( RequestListener listener) 
	{
		this.listener = listener;
		return this;
	}

	

	@Override
	protected void onTransactionCompleted(int httpResult)
	{
		String s = "transactionCompleted() " + httpResult;
		dismissProgress(); 
		// The toast is shown before the HTTP result is checked, so it also appears when the
		// request fails.
		if (toastResource != -1)
		{
			if (context instanceof Activity)
			{
				((Activity) context).runOnUiThread( new Runnable()
				{
					public void run()
					{
						Toast.makeText( context, context.getResources().getString( toastResource ), Toast.LENGTH_SHORT).show();	
					}
				});
			}
		}
		// A 200 with neither status attribute parsed counts as a failure with an "unsupported
		// schema" message. A non-200 result fails with the text from errorMessageFor.
		if ( httpResult == 200 )
		{
			s = ("ResponseStatus: " + responseStatus + " - BodyStatus: " + bodyStatus );
			if ( responseStatus != null )
				notifyStatus( responseStatus.intValue() );
			else if ( bodyStatus != null )
			{				
				notifyStatus( bodyStatus );
			}
			else
			{
				failRequest(new Exception(context.getString(StringIds.server_error_5xx) + " [unsupported schema]"));
			}
		}
		else
			failRequest( new Exception( errorMessageFor( httpResult )));
	}

	
	
	public ServerRequest setRawUrl( String u )
	{
		super.setRequestUrl( u );
		return this;
	}

	
	@Override
	protected void failRequest( Exception error )
	{
		// Closes the progress dialog before any error dialog, so the two never stack.
		dismissProgress();
		showError( error );
	}


	protected void handleError( int errorCode, String errorMsg )
	{
		String s = "handleError " + errorCode;
		
		// The launcher is restarted with CLEAR_TOP and NEW_TASK, carrying the code as "ERROR" and
		// an optional "ERROR_MESSAGE". Without an Activity context nothing happens.
		if (context instanceof Activity )
		{
			Activity a = (Activity) context;
			Intent i = new Intent( context, LauncherActivity.class);
			i.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP);	 
			
			i.putExtra( "ERROR", errorCode);
			if (errorMsg != null)
			{
				i.putExtra( "ERROR_MESSAGE", errorMsg);
			}
			a.startActivity(i);
		}
	}
	
	
	
	protected void notifyStatus( int s )
	{
		if ( listener != null)
		{
			listener.onStatus( s );
		}
	}
	
	
	public ServerRequest( Context context, boolean updating)
	{
		// Same setup as the single-argument constructor, with the updating flag passed through to
		// BaseRequest.
		super( context, updating );
		
		responseTag = context.getString( StringIds.response_tag_value );
		setupResponseHandler();
	}



	private void showErrorMessage( String message ) 
	{
		// Code 1 marks a relaunch whose message is the request URL.
		handleError( 1, message );
	}


	@Override
	public BaseRequest addHandler( XmlElementHandler child )
	{
		handler.addChild( child );
		return this;
	}
	
	/**
	 * Returns true when the error led to a relaunch. The listener is told about every error first,
	 * and its return value is ignored.
	 */
	protected boolean handleException( Exception e)
	{
		if (listener != null)
			listener.onError( e );

		if ( e instanceof SAXException )
		{
			// The real cause travels inside the SAXException thrown by the root handler.
			Exception ex = ((SAXException) e).getException();
			if ( ex instanceof AuthenticationException )
			{
				redirectToLogin();
				return true;
			}
			
			if ( ex instanceof ServerException )
			{
				ServerException se = (ServerException) ex;
				String es = "Server error: " + se.getErrorCode() + " " + se.getErrorMessage();
				handleServerError( se.getErrorCode(), se.getErrorMessage() );
				return true;
			}
			
		}
		else if ( e instanceof ProtocolException )
		{
			// Only this exact message, ignoring case, is treated as handled; any other
			// ProtocolException returns false.
			if (e.getMessage().equalsIgnoreCase("Redirect not supported") )
			{
					showErrorMessage( getUrl() );
					return true;
			
			}
		}
		return false;
	}
	
	
	private void handleServerError(int errorCode, String msg)
	{
		handleError(errorCode, msg);
	}
	
	
}
