/*
 * SimpleRequest runs an HTTP request through BaseRequest and reads <response> and <error> elements
 * under a RootElementHandler, storing status, message and errorId in fields. When the transaction
 * finishes, onTransactionCompleted reports an error if an <error> element was seen. Otherwise it
 * sends the parsed status, or the HTTP code when none was parsed, to the RequestListener and may
 * show a success toast. Errors can first be shown in an AlertDialog built by the inner
 * ErrorDialog, whose dismiss listener then passes the error to the listener.
 */
package com.sellalin.playboytvchat.request;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.xml.RootElementHandler;
import app.xml.XmlElementHandler;

import app.lib.core.http.BaseRequest;

import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.xpandedlibrary.StringIds;

public class SimpleRequest extends BaseRequest implements Request {

	private RequestListener listener;
	
	/**
	 * A non-null value marks the reply as an error in onTransactionCompleted, whatever the status.
	 */
	protected String errorId = null;
	public String message = null;
	/**
	 * -1 means no status was parsed; in that case onTransactionCompleted reports the HTTP code
	 * instead.
	 */
	protected Integer status = new Integer(-1);
	private ProgressDialog progressDialog = null;
	private int progressResource = -1;
	private int toastResource  = -1;
	private int errorResource = -1;
	private RootElementHandler handler = null;
	/**
	 * The last URL given to setRawUrl or setFullUrl.
	 */
	private String url = null;
	
	public SimpleRequest(Context context) {
		super( context);
		
		setupHandlers();
		
	}
		

	private void setupHandlers()
	{
		handler = new RootElementHandler();
		XmlElementHandler hr = new XmlElementHandler( "response")
		{
			@Override
			public void onStartElement()
			{
				status = getIntAttribute("status");
				message = getStringAttribute("message");
				String s = "responseHandler.handleStartElement() <response>\nstatus= " + status + " message= " +  message;
			}		
		};
		handler.addChild( hr );





		XmlElementHandler eh = new XmlElementHandler( "error")
		{
			@Override
			public void onStartElement()
			{
				String s;

				errorId = getStringAttribute("id");
				message = getStringAttribute("message");
				s = "errorHandler.handleStartElement() <error> Message: " + message;
			}		
		};
		handler.addChild( eh );

		// Only the root is registered with BaseRequest; the "response" and "error" handlers are
		// reached through it.
		super.addHandler( handler );
		
	}


	@Override
	public void connect()
	{
		execute(); 	
	}

	

	@Override
	public Request setUrl(String url) {
		setRawUrl( url);
		return this;
	}
	
	@Override
	public BaseRequest setRequestUrl( String url)
	{
		// Makes plain setRequestUrl calls get the configured base URL prefix. setFullUrl calls
		// super, so there is no recursion.
		setFullUrl( url);
		return this;
	}
	
	@Override
	public void execute()
	{
		showProgress();
		super.execute();
	}
	
	
	public SimpleRequest setProgressResource( int resource )
	{
		
		progressResource = resource;
		return this;
	}
	
	
	public SimpleRequest setErrorResource( int resource)
	{
		errorResource = resource;
		return this;
	}
	
	public SimpleRequest setToastResource( int resource)
	{
		toastResource = resource;
		return this;
	}



	public final void dismissProgress()
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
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
	
	
	
	
	
	public static SimpleRequest create(Context context)
	{
		return new SimpleRequest( context);
	}
	

	@Override
	public Request setBaseUrl(String url) 
	{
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
				// This overwrites the same status and message fields as the built-in "response"
				// child.
				status = getIntAttribute("status");
				message = getStringAttribute("message");
			}		
		};
		handler.addChild( child );
		return child;
	}
	
	
	public XmlElementHandler addUpdateHandler()
	{
		XmlElementHandler child = new XmlElementHandler( "update")
		{
			@Override
			public void onStartElement()
			{
				// An <update> element's "result" attribute becomes the status reported to the
				// listener.
				status = getIntAttribute("result");
			}		
		};
		handler.addChild( child );
		return child;
	}
	
	
	public SimpleRequest setRawUrl( String rawUrl)
	{
		super.setRequestUrl( rawUrl);
		url  = rawUrl;
		return this;
	}

	
	/**
	 * For example, a base URL of "B" and a path of "p" give the request URL "Bp".
	 */
	public SimpleRequest setFullUrl( String path)
	{
		String s = ConfigController.getInstance().getBaseUrl() + path;
		super.setRequestUrl( s);
		url = s;
		return this;
	}
	
	
	
	
	public final void showErrorDialog( Exception error )
	{
		String s = "showErrorDialog " + error;
				
		if ( errorResource != -1 )
		{
			// The dialog is built on the UI thread because failures may be reported from another
			// thread; the listener hears of the error only when the dialog is dismissed.
			if ( context != null && context instanceof Activity )
			{
				((Activity) context).runOnUiThread( new ErrorDialog( this, error));
			}
			else
			{
				notifyError( error );
			}
		}
		else
		{
			notifyError( error );
		}
	}
	
	
	/**
	 * Runnable that shows the errorResource text in an AlertDialog and forwards the error to the
	 * listener once the dialog closes.
	 */
	class ErrorDialog  implements Runnable
	{
		
		final SimpleRequest request;
		final Exception error;
		
		ErrorDialog( SimpleRequest owner, Exception e) 
		{
			request = owner;
			error = e;
		}


		@Override
		public void run() 
		{
			
			AlertDialog dialog = new AlertDialog.Builder( request.context).create();
			dialog.setTitle( request.context.getResources().getText( StringIds.error));
			dialog.setMessage( request.context.getResources().getText( request.errorResource ));
			dialog.setButton( request.context.getResources().getText(StringIds.ok),
		                new DialogInterface.OnClickListener() 
				{
			                  public void onClick( DialogInterface dialog,	int which ) 
					{
						dialog.dismiss();
					}
				});
			// The dismiss listener fires whether the dialog closes through OK or some other way,
			// so the error is always forwarded after it is shown.
			dialog.setOnDismissListener( new DismissListener( this ));
			dialog.show();
		}


		class DismissListener implements DialogInterface.OnDismissListener
		{
			final ErrorDialog errorDialog ;

			DismissListener( ErrorDialog owner)
			{
				errorDialog = owner;
			}
			@Override
			public void onDismiss( DialogInterface arg0) 
			{
				errorDialog.request.notifyError( error );
			}

		}
	}

	


	@Override
	public Request addResponseHandler( XmlElementHandler handler ) 
	{
		// This uses BaseRequest's addHandler, so the handler is registered beside the root handler
		// instead of under it, unlike addDefaultHandler and addUpdateHandler.
		addHandler( handler );
		return this;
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
		String s = "transactionCompleted() " + httpResult + " for url: " + url;
		dismissProgress(); 
		// An <error> element takes precedence: the listener gets an exception reading "id:
		// message" instead of a status.
		if (errorId != null)
		{
			s = "error: " + message;
			
			showErrorDialog( new Exception( errorId + ": " + message) );
		}
		else
		{
			s = "success: status = " + status 
					+ "\nSuccess mResource: " + toastResource 
					+ "\nUrl: " + url;
			
			// For example, a 200 reply with no <response> or <update> status calls onStatus(200);
			// a parsed status of 0 calls onStatus(0).
			if ( status == -1 )
			{
				notifyStatus( httpResult );
			}
			else
			{
				notifyStatus( status.intValue() );
			}
			
			// The success toast is shown only on this non-error path, and only for an Activity
			// context.
			if (toastResource != -1)
			{
				if (context != null)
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
			}
		}
	}

	
	@Override
	protected void failRequest( Exception error )
	{
		if ( error != null && error.getMessage() != null )
		{
			// result is not used
			error.getMessage().equalsIgnoreCase( "ModelUpToDateException" );
		}
		
		dismissProgress();
		// Goes through the same dialog-then-listener path as a parsed <error> element.
		showErrorDialog(error);
	}
	
	
	
	protected void notifyStatus( int s )
	{
		if ( listener != null)
		{
			listener.onStatus( s );
		}
	}


	protected void notifyError( Exception e )
	{
		if ( listener != null)
		{
			listener.onError( e );
		}
	}
}
