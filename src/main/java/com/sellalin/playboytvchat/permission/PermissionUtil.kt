package com.sellalin.playboytvchat.permission

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import com.sellalin.playboytvchat.utils.AppPreferences

/**
 * This class is typically utility class for permissions handling
 * The important job of this class is to handle permission requiredness
 */

object PermissionUtil {

    private const val TAG = "PermissionUtil"

    /**
     * method to check if runtime permission needed
     *
     * @return [Boolean] to tell if needed or not
     */

    val isRuntimePermissionRequired: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M


    /**
     * check if camera permission is given or not
     *
     * @param context [Context]
     * @return [Boolean] to tell camera permission's denial status
     */

    fun needsCameraPermission(context: Activity): Boolean {
        return isPermissionMissing(context, Manifest.permission.CAMERA)
    }

    /**
     * check if fine location permission is given or not
     *
     * @param context [Context]
     * @return [Boolean] to tell location permission's denial status
     */

    fun needsLocationPermission(context: Activity): Boolean {
        return isPermissionMissing(context, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun needsAudioPermission(context: Activity): Boolean {
        return isPermissionMissing(context, Manifest.permission.RECORD_AUDIO)
    }

    fun needsStoragePermission(context: Activity): Boolean {
        return isPermissionMissing(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }


    /**
     * check if permission is given or not
     *
     * @param context [Context]
     * @param permissionName [String]
     * @return [Boolean] to tell permission's denial status
     */

    private fun isPermissionMissing(context: Context, permissionName: String): Boolean {
        return isRuntimePermissionRequired && androidx.core.content.ContextCompat.checkSelfPermission(context, permissionName) != PackageManager.PERMISSION_GRANTED
    }

    fun requestCameraPermission(context: Activity, permissionLifecycle: LifecycleListener) {
        requestPermission(context, Manifest.permission.CAMERA, permissionLifecycle)
    }

    fun requestLocationPermission(context: Activity, permissionLifecycle: LifecycleListener) {
        requestPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, permissionLifecycle)
    }

    fun requestAudioPermission(context: Activity, permissionLifecycle: LifecycleListener) {
        requestPermission(context, Manifest.permission.RECORD_AUDIO, permissionLifecycle)
    }

    fun requestStoragePermission(context: Activity, permissionLifecycle: LifecycleListener) {
        requestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionLifecycle)
    }

    // Call Phone
    fun needsCallPhonePermission(context: Activity): Boolean {
        return isPermissionMissing(context, Manifest.permission.CALL_PHONE)
    }

    fun requestCallPhonePermission(context: Activity, permissionLifecycle: LifecycleListener) {
        requestPermission(context, Manifest.permission.CALL_PHONE, permissionLifecycle)
    }


    /**
     * Exactly one callback fires per call. onStop means already granted; onPause, onStart and
     * onResume all mean still missing.
     */
    private fun requestPermission(context: Activity, permission: String, permissionLifecycle: LifecycleListener) {
        if (PermissionUtil.isPermissionMissing(context, permission)) {
            // A stored true flag is cleared before onPause, so this branch runs once per
            // permission until something sets the flag again.
            if(AppPreferences.getDefaultFlag(context, permission)){
                AppPreferences.saveDefaultBoolean(context, permission, false)
                permissionLifecycle.onPause()
            }else {
                // With no stored flag, the result of this check picks onStart when true and
                // onResume when false.
                if (androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(context, permission)) {
                    permissionLifecycle.onStart()
                } else {
                    permissionLifecycle.onResume()
                }
            }
        }else{
            permissionLifecycle.onStop()
        }
    }


}
