/*
 * Reports whether Wi-Fi is enabled and its current link speed is above 2 in
 * WifiInfo.LINK_SPEED_UNITS. PhotoCompressor uses the answer to pick its size limits.
 */
package com.sellalin.playboytvchat.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiUtils {

    public static boolean isWifiFast(Context context) {

        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);

        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int speed = wifiInfo.getLinkSpeed(); //measured using WifiInfo.LINK_SPEED_UNITS
                // A speed of 2 or below, including any negative value, counts as slow, as do a
                // disabled radio and missing connection info.
                if (speed > 2) {

                    return true;
                }
            }

        }
        return false;
    }
}
