package com.selbetix.fingpayupicashwithdrawal.utils;

import android.location.Location;

/**
 * Callback for location updates.
 */
public interface LocationManager {
    /**
     * Called when location changed
     *
     * @param location new {@link Location} object.
     */
    void onLocationChanged(Location location);

    /**
     * Receives the last known location.
     *
     * @param location the last known {@link Location}.
     */
    void getLastKnownLocation(Location location);
}
