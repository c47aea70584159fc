/*
 * Classifies a permission's state and reports it by calling exactly one LifecycleListener method,
 * using those callbacks as four result codes rather than as lifecycle events. onStop means nothing
 * is denied, which is also the result below Android 6.0, where runtime checks do not apply.
 * onPause means the system reports a denial but the injected PermissionChecker says the permission
 * is held. onStart means the system advises showing a rationale. onResume covers the rest, such as
 * a first request or a refusal with further prompts blocked.
 */
package com.sellalin.playboytvchat.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sellalin.playboytvchat.permission.LifecycleListener;

public class PermissionRequester {

    /**
     * A second opinion that is consulted only after the system check reports a denial; when it
     * says the permission is held, that answer wins over the rationale check.
     */
    private PermissionChecker permissionChecker;

    public PermissionRequester(PermissionChecker permissionChecker) {
        this.permissionChecker = permissionChecker;
    }

    public void checkStoragePermission(Activity activity, LifecycleListener listener) {

        boolean deniedReadExStorage = isPermissionDenied(activity,
                "android.permission.READ_EXTERNAL_STORAGE");
        boolean denied = isPermissionDenied(activity, "android.permission.READ_EXTERNAL_STORAGE");

        // This branch can be taken only on API 23 and later, because isPermissionDenied is always
        // false below that level.
        if (deniedReadExStorage || denied) {
            boolean hasPermission1 = permissionChecker
                    .hasPermission("android.permission.READ_EXTERNAL_STORAGE");
            boolean hasPermission2 = permissionChecker
                    .hasPermission("android.permission.READ_EXTERNAL_STORAGE");

            if (hasPermission1 || hasPermission2) {
                listener.onPause();
            } else {
                boolean shouldShowRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        "android.permission.READ_EXTERNAL_STORAGE");
                boolean shouldShowRequestPermission2 = ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        "android.permission.READ_EXTERNAL_STORAGE");
                // The rationale flag is true when the user has refused before without blocking
                // further prompts.
                if (shouldShowRequestPermission || shouldShowRequestPermission2) {
                    listener.onStart();
                } else {
                    listener.onResume();
                }
            }
        } else {
            listener.onStop();
        }
    }

    /**
     * Reports the location state the same way as checkStoragePermission, for fine and coarse
     * location.
     */
    public void checkLocationPermission(Activity activity, LifecycleListener listener) {

        boolean deniedFine = isPermissionDenied(activity, "android.permission.ACCESS_FINE_LOCATION");
        boolean deniedCoarse = isPermissionDenied(activity, "android.permission.ACCESS_COARSE_LOCATION");

        // Either denial is enough: for example, fine denied while coarse is granted still enters
        // this branch, and the checker then decides whether onPause is reported.
        if (deniedFine || deniedCoarse) {
            if (permissionChecker.hasPermission("android.permission.ACCESS_FINE_LOCATION")
                    || permissionChecker.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                listener.onPause();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION")) {
                listener.onStart();
            } else {
                listener.onResume();
            }
        } else {
            listener.onStop();
        }
    }

    /**
     * Short-circuits, so below API 23 checkSelfPermission is never called and the result is false.
     */
    private boolean isPermissionDenied(Context context, String permission) {
        return isMarshmallowOrLater() && ContextCompat.checkSelfPermission(context, permission)
                != PackageManager.PERMISSION_GRANTED;
    }

    private boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
