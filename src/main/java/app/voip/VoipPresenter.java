/*
 * Implements VoipSession over an IAX client. configure() stores the domain, credentials and number
 * prefix. dial() then builds a fresh client and codec map and places the call on an AsyncTask
 * background thread, while a softphone listener turns status codes into CallListener callbacks.
 * sendDtmf() and placeCall() use the client, so they work only after dial() has run startSetup().
 * stop() clears the listener before tearing down, so later status events find no listener.
 */
package app.voip;

import android.os.AsyncTask;

import com.quatavex.softphone.AudioException;

import voiplib.VoipLogger;

public class VoipPresenter implements VoipSession
{
	/**
	 * volatile because stop() clears it on the calling thread while the background thread and the
	 * status callbacks read it. Readers copy it to a local before the null check, so it cannot
	 * turn null between the check and the call.
	 */
	private volatile CallListener callListener;
	private com.quatavex.android.iax.a_2 iaxClient;
	private com.quatavex.softphone.c_2 softphoneListener;
	private CodecMap codecForDecoder;
	private String domain = null;
	private String callerId = null;
	private String password = null;
	private String dialedNumber = null;

	public VoipPresenter(CallListener callListener)
	{
		iaxClient = null;
		softphoneListener = null;
		codecForDecoder = null;
		// A null listener is allowed; every callback checks for it first.
		this.callListener = callListener;
	}

	private boolean hasListener()
	{
		return callListener != null;
	}

	/**
	 * Starts the voip stuff to place a call.
	 */
	private void startSetup()
	{
		// An earlier client gets the same a() call, and the earlier codec map the same release(),
		// that stop() uses, before both are replaced.
		if (iaxClient != null)
		{
			iaxClient.a();
		}
		if (codecForDecoder != null)
		{
			try
			{
				codecForDecoder.release();
			}
			catch (AudioException e)
			{
				e.printStackTrace();
			}
		}
		softphoneListener = createListener();

		// The client settings come from configure(); if it has not run, they are null.
		iaxClient = new com.quatavex.android.iax.a_2();
		iaxClient.b(domain);
		iaxClient.d(callerId);
		iaxClient.c(password);
		iaxClient.a(softphoneListener);
		iaxClient.d();

		codecForDecoder = new CodecMap();
		iaxClient.a(codecForDecoder);
	}

	/**
	 * Hangup if we are still talking
	 */
	@Override
	public void hangup()
	{
		if (iaxClient != null)
		{
			iaxClient.b();
		}
		if (hasListener())
		{
			callListener.onDisconnected();
		}
	}

	/**
	 * Create a listener which tells us what is going on.
	 */
	com.quatavex.softphone.c_2 createListener()
	{
		return new com.quatavex.softphone.c_2()
		{
			public void a(int whichCall, String info)
			{
				final CallListener listener = callListener;
				// Codes 1, 2 and 3 map to hung up, answered and ringing; any other code is
				// ignored.
				switch (whichCall)
				{
					case 1:
						VoipLogger.getInstance().log(this.getClass().getSimpleName() + ".statusChangedEvent(): hungup");
						if (listener != null)
						{
							listener.onHungUp();
						}
						break;
					case 2:
						VoipLogger.getInstance().log(this.getClass().getSimpleName() + ".statusChangedEvent(): answered");
						if (listener != null)
						{
							listener.onAnswered();
						}
						break;
					case 3:
						VoipLogger.getInstance().log(this.getClass().getSimpleName() + ".statusChangedEvent(): ringing");
						if (listener != null)
						{
							listener.onRinging();
						}
						break;
				}
			}

			public void a(String s11)
			{
			}

			public void b(String s11)
			{
			}
		};
	}

	@Override
	public void configure(String domain, String username, String password, String phoneNumber)
	{
		this.domain = domain;
		this.callerId = username;
		this.password = password;
		this.dialedNumber = phoneNumber;
	}

	@Override
	public void sendDtmf(String dtmf)
	{
		// Needs a client from an earlier dial(); before that, iaxClient is null.
		iaxClient.a(dtmf);
	}

	@Override
	public boolean isConnected()
	{
		// False before the first dial(), since no client exists yet.
		return iaxClient != null && iaxClient.c();
	}

	/**
	 * Dials the configured number with the supplied number appended to it.
	 */
	public void placeCall(String mobileNumber)
	{
		// An empty configured number dials nothing and fires no onDialed. dialedNumber and
		// callerId must already be set by configure().
		if (dialedNumber.length() == 0)
		{
			return;
		}
		// The calling number is the part of the caller id after the first '_'
		String calling = callerId;
		// For example, the caller id "acct_12345" gives "12345"; a caller id without '_' is used
		// whole.
		int pos = calling.indexOf('_');
		if (pos > -1)
		{
			calling = calling.substring(pos + 1);
		}
		String number = dialedNumber;
		// The argument is appended to the configured prefix, so "00" plus "4912" dials "004912". A
		// null argument dials the prefix alone.
		if (mobileNumber != null)
		{
			number = dialedNumber + mobileNumber;
		}

		iaxClient.a(number, calling, "");
		CallListener listener = callListener;
		if (listener != null)
		{
			listener.onDialed();
		}
	}

	@Override
	public void dial(final String mobileNumber)
	{
		// Set up and place the call off the calling thread
		new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected Void doInBackground(Void... voids)
			{
				// make sure the logger is set up
				VoipLogger.getInstance().setTag("VoipPresenter");
				VoipLogger.getInstance().setLevel(4);
				// startSetup() must run before placeCall(), which uses the client it builds.
				startSetup();
				placeCall(mobileNumber);
				return null;
			}

			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
			}
		}.execute();
	}

	@Override
	public void stop()
	{
		// Cleared first, so status events during or after teardown reach no listener. iaxClient
		// keeps its reference, so isConnected() still asks that client.
		callListener = null;
		if (iaxClient != null)
		{
			iaxClient.a();
		}
		if (codecForDecoder != null)
		{
			try
			{
				codecForDecoder.release();
			}
			catch (AudioException e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	public void pause()
	{
	}
}
