/*
 * Callback that receives an updated android Location.
 */
package com.sellalin.playboytvchat.q;

import android.location.Location;

public interface LocationListener2 {
    void onLocationChanged(Location location);
}
