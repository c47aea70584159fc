/*
 * Forwards each C2DM broadcast straight to C2DMReceiver, which holds a wake lock while it handles
 * the intent. The result is then set to RESULT_OK.
 */
package com.sellalin.playboytvchat.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards C2DM broadcasts to {@link C2DMReceiver}.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver
{

	@Override
	public final void onReceive(final Context context, final Intent intent)
	{
		C2DMReceiver.forwardToService(context, intent);
		setResult(Activity.RESULT_OK, null /* data */, null /* extra */);
	}

}
