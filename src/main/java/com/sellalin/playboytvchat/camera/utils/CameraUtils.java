package com.sellalin.playboytvchat.camera.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import java.util.List;

public class CameraUtils {

    public static boolean hasFrontCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Returns the first of the given flash modes that the camera supports, or null when it
     * supports none of them.
     */
    public static String findSupportedValue(Camera.Parameters parameters, String... flashModes) {
        List<String> supported = parameters.getSupportedFlashModes();
        if (supported == null) {
            return null;
        }
        for (String mode : flashModes) {
            if (supported.contains(mode)) {
                return mode;
            }
        }
        return null;
    }
}
