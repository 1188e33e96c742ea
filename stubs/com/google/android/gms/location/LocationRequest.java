// Stand-in for Google Play services' location request (Play services are not on these machines):
// the priority picks the LocationManager provider, the interval its update time.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;
    public static final int PRIORITY_LOW_POWER = 104;

    private int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval;

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    /** The LocationManager takes one update time, the interval. */
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /** GPS for high accuracy, the network for balanced, and for low power only what others ask for. */
    String provider() {
        // Low power gets passive fixes only; Play services keep that for PRIORITY_NO_POWER and
        // still request coarse fixes for low power.
        return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER
                : priority == PRIORITY_BALANCED_POWER_ACCURACY ? LocationManager.NETWORK_PROVIDER
                : LocationManager.PASSIVE_PROVIDER;
    }
}
