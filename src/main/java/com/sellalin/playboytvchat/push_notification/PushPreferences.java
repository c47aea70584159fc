/*
 * Stores the FCM token in a private SharedPreferences file; the instance ID service saves each
 * refreshed token here. getFcmToken returns an empty string when nothing was stored. saveFcmToken
 * uses commit, which writes synchronously and blocks the caller until the write finishes.
 */
package com.sellalin.playboytvchat.push_notification;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {

    private static final String FCM_TOKEN = "fcm_token_id";
    private static final String PREF_NAME = "PUSH_NOTIFICATION";

    public static String getFcmToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        String retString = prefs.getString(FCM_TOKEN, "");
        if (retString.isEmpty()) {
            return "";
        }
        return retString;
    }

    public static void saveFcmToken(Context context, String fcmToken) {
        SharedPreferences preferences = context.getSharedPreferences(PREF_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(FCM_TOKEN, fcmToken);
        editor.commit();
    }
}
