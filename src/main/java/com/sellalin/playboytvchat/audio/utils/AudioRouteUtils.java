package com.sellalin.playboytvchat.audio.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * C2DM registration: asks the Google services for a registration id, and keeps the id and the
 * retry backoff of this device.
 */
public final class AudioRouteUtils {

    private static final String PREFERENCES = "com.google.android.c2dm";
    private static final String REGISTRATION_ID = "dm_registration";
    private static final String BACKOFF = "backoff";
    private static final long DEFAULT_BACKOFF = 30000;

    private AudioRouteUtils() {
    }

    /**
     * The answer comes back as a com.google.android.c2dm.intent.REGISTRATION broadcast.
     */
    public static void register(Context context, String senderId) {
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        registrationIntent.setPackage("com.google.android.gsf");
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        registrationIntent.putExtra("sender", senderId);
        context.startService(registrationIntent);
    }

    /**
     * @return the stored id, or "" when this device is not registered
     */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(REGISTRATION_ID, "");
    }

    public static void setRegistrationId(Context context, String registrationId) {
        preferences(context).edit().putString(REGISTRATION_ID, registrationId).commit();
    }

    public static void clearRegistrationId(Context context) {
        setRegistrationId(context, "");
    }

    /**
     * @return the delay in milliseconds before the next registration retry
     */
    public static long getBackoff(Context context) {
        return preferences(context).getLong(BACKOFF, DEFAULT_BACKOFF);
    }

    public static void setBackoff(Context context, long backoff) {
        preferences(context).edit().putLong(BACKOFF, backoff).commit();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
