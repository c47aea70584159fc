package com.sellalin.playboytvchat.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;

import app.lib.core.http.BaseRequest;

import com.sellalin.playboytvchat.audio.utils.AudioRouteUtils;
import com.sellalin.playboytvchat.controller.ConfigController;
import com.sellalin.playboytvchat.model.ApplicationModel;
import com.sellalin.xpandedlibrary.StringIds;

import java.net.URLEncoder;

/**
 * Helper class to handle BroadcastReceiver behavior.
 * - can only run for a limited amount of time - it must start a real service
 * for longer activity
 * - must get the power lock, must make sure it's released all the time.
 */
public class C2DMReceiver extends BroadcastReceiver
{

	/**
	 * Shared by forwardToService and onReceive; created once per process and reference counted, so
	 * every acquire needs exactly one release.
	 */
	private static PowerManager.WakeLock wakeLock;

	private void logError(final Context context, final String errorId)
	{
		String msg = "Error with C2DM: " + errorId;
	}

	private void logMessage(final Context context, final Intent intent)
	{

		String msg = "message type: " + intent.getExtras().getString("type") + " - " + "profile name: "
				+ intent.getExtras().getString("profile_name") + " - " + "profileId: "
				+ intent.getExtras().getString("profile_id");
	}

	/**
	 * Called from {@link C2DMBroadcastReceiver}: takes a wake lock and forwards the intent to this receiver.
	 */
	static void forwardToService(final Context context, final Intent intent)
	{
		// The lock is taken before onReceive so the device stays awake until the redirected
		// intent is handled.
		PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		if (wakeLock == null)
			wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "C2DM_LIB");

		wakeLock.acquire();

		intent.setClassName(context, "com.sellalin.playboytvchat.service.C2DMReceiver");
		new C2DMReceiver().onReceive(context, intent);
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String msg = "onReceive(): " + intent.getAction();

		// The finally releases once per intent, matching one acquire in forwardToService;
		// releasing a counted lock that is not held throws.
		try
		{
			// getAction must be non-null here.
			if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION"))
			{
				handleRegistrationIntent(context, intent);
			}
			else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
			{
				logMessage(context, intent);
			}
			else if (intent.getAction().equals("com.google.android.c2dm.intent.RETRY"))
			{
				// retry the registration
				ConfigController configController = ConfigController.getInstance();
				String senderId = configController.getC2dmSenderId(context);
				AudioRouteUtils.register(context, senderId);

			}
		}
		finally
		{
			// Release the power lock, so phone can get back to sleep.
			// The lock is reference counted by default, so multiple 
			// messages are ok.
			if (wakeLock != null)
				wakeLock.release();
		}
	}

	private void performVuRegistration2(final Context context, final String regId, boolean register)
	{
		final String msg;
		msg = "performVuRegistration() " + (register ? "register" : "unregister");

		String filter;
		// If the user is logged in
		if (ApplicationModel.getInstance().getLoginModel().isLoggedIn())
		{
			filter = ApplicationModel.getInstance().getLoginModel().getLoginToken();
		}
		else
		{
			ConfigController configController = ConfigController.getInstance();
			filter = configController.getBckey();
		}

		// The suffix is appended to FILTER, e.g. filter "abc" gives FILTER=abc-1 to register and
		// FILTER=abc-0 to unregister.
		final String action = register ? "-1" : "-0";

		StringBuilder params = new StringBuilder();
		params.append(ConfigController.getInstance().resolvePlatform(context, context.getString(StringIds.base_notifications_sub_url)));
		params.append("?APPLICATION_ID=").append(context.getString(StringIds.pn_app_id));
		params.append("&FILTER=").append(filter).append(action);
		params.append("&LANGUAGE=").append(context.getString(StringIds.language).toUpperCase());
		params.append("&EXTERNAL_REF=").append(filter);

		// Only TOKEN is URL-encoded; it is left out when no id is known, e.g. unregistering
		// without a stored id.
		if(regId != null)
		{
			params.append("&TOKEN=" + URLEncoder.encode(regId));
		}

		final String url = params.toString();

		BaseRequest httpRequest = new BaseRequest(context, false);
		httpRequest.setUrl(url);
		httpRequest.send();
	}


	private void onRegistered2(final Context context, final String regId)
	{
		final String msg = "onRegistered() " + regId;

		performVuRegistration2(context, regId, true);
	}

	private void onUnregistered2(final Context context, final String regId)
	{
		final String msg = "onUnregistered() " + regId;

		performVuRegistration2(context, regId, false);
	}

	private void handleRegistrationIntent(final Context context, final Intent intent)
	{

		final String registrationId = intent.getStringExtra("registration_id");
		final String error = intent.getStringExtra("error");
		final String removed = intent.getStringExtra("unregistered");
		
		final String msg = "dmControl: registrationId = " + registrationId + ",\n\n error = " + error + ", removed = "
				+ removed;

		// The "unregistered" extra takes precedence over error and registration_id.
		if (removed != null)
		{
			// The stored id is read before clearing so the unsubscribe request can still carry it.
			String oldRegId = AudioRouteUtils.getRegistrationId(context);
			AudioRouteUtils.clearRegistrationId(context);

			onUnregistered2(context, oldRegId);
		}
		else
		{
			if (error != null)
			{
				// we are not registered, can try again
				AudioRouteUtils.clearRegistrationId(context);

				final String errorMsg = "Registration error " + error;

				logError(context, error);
				if ("SERVICE_NOT_AVAILABLE".equals(error))
				{
					// The delay doubles after each failure with no cap, e.g. a stored 30000
					// retries after 30 s and stores 60000.
					long backoff = AudioRouteUtils.getBackoff(context);

					final String backoffMsg = "Scheduling registration retry, backoff = " + backoff;

					Intent retryIntent = new Intent("com.google.android.c2dm.intent.RETRY");
					PendingIntent retryPIntent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);

					// ELAPSED_REALTIME does not wake the device; the retry fires once it is awake.
					AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

					// the trigger time is measured from boot, so the backoff is added to the current time
					am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backoff, retryPIntent);

					// Next retry should wait longer.
					backoff *= 2;
					// update backoff
					AudioRouteUtils.setBackoff(context, backoff);
				}
			}
			else
			{
				try
				{
					// The id is stored only if the server request returns without throwing;
					// otherwise nothing is stored and the failure is swallowed.
					onRegistered2(context, registrationId);

					AudioRouteUtils.setRegistrationId(context, registrationId);
				}
				catch (Exception ex)
				{
					final String errorMsg = "Registration error " + ex.getMessage();

				}
			}
		}
	}

}
