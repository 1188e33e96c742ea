// Stand-in for Google Play services' location listener (Play services are not on these machines):
// an android.location.LocationListener, so the location stand-in hands it to the LocationManager.
package com.google.android.gms.location;

/**
 * Play services' listener extends nothing and has only onLocationChanged.
 */
public interface LocationListener extends android.location.LocationListener {
}
