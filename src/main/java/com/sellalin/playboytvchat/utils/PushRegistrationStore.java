/*
 * Persists push-notification registration data in its own private preferences file. It stores the
 * registration id together with the app version code current at save time, and separately a
 * boolean recording whether registration succeeded.
 */
package com.sellalin.playboytvchat.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PushRegistrationStore {

    public static void saveRegistrationId(Context context, String regId) {
        SharedPreferences preferences = context.getSharedPreferences("PUSH_NOTIFICATION",
                Context.MODE_PRIVATE);

        int appVersion = getAppVersion(context);
        String log = "Saving regId on app version " + appVersion;

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("registration_id", regId);
        // Saving the version code next to the id lets a reader compare it with the running version
        // and tell whether the id predates an app update.
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    public static void saveRegistrationSuccess(Context context, boolean success) {
        SharedPreferences preferences = context.getSharedPreferences("PUSH_NOTIFICATION",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("registration_success", success);
        editor.commit();
    }

    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Falls back to version 0 if the package lookup fails.
            return 0;
        }
    }
}
