/*
 * Passes incoming push broadcasts to GcmIntentService and reports RESULT_OK.
 */
package com.sellalin.playboytvchat.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Start the service that handles the message.
        intent.setClassName(context, "com.sellalin.playboytvchat.service.GcmIntentService");
        // setClassName above redirects this same intent, extras included, to the service.
        context.startService(intent);
        setResultCode(Activity.RESULT_OK);
    }
}
