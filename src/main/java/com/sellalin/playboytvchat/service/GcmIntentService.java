/*
 * An IntentService whose message handler does nothing. When it is destroyed, it releases the
 * shared static wake lock, but only if the lock exists and is held.
 */
package com.sellalin.playboytvchat.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.PowerManager;

import java.text.SimpleDateFormat;

/**
 * Handles the messages forwarded by {@link GcmBroadcastReceiver}.
 */
public class GcmIntentService extends IntentService
{
	private static PowerManager.WakeLock wakeLock;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	@Override
	public void onDestroy()
	{
		// The isHeld check keeps release from being called on a lock that is not held.
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
	}
}
