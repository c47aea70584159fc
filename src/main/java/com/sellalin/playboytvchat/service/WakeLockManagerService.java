/*
 * A service that cannot be bound. On destroy it releases the static wake lock if the lock exists
 * and is held, and does so before the superclass teardown.
 */
package com.sellalin.playboytvchat.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;

public class WakeLockManagerService extends Service
{

	private static PowerManager.WakeLock wakeLock;

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();

		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startId)
	{
		super.onStart(intent, startId);

	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return null;
	}

}
