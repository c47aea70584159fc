/*
 * Builds a readable device name from the build manufacturer and model, and checks that name for
 * Xiaomi branding.
 */
package com.sellalin.playboytvchat.utils

import android.os.Build

object DeviceNameHelper {

    val deviceName: String
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL

            // Case-insensitive prefix test: manufacturer "Google" with model "Pixel 7" gives
            // "Google Pixel 7", but a model that starts with the manufacturer name returns the
            // manufacturer alone.
            return if (model.lowercase().startsWith(manufacturer.lowercase()))
                manufacturer
            else
                "$manufacturer $model"
        }

    val isXiaomiDevice: Boolean
        get() = with(deviceName) {
                contains("xiaomi", true) || contains("redmi", true)
            }
}
