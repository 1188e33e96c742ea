// Stand-in for the AMap coordinate (part of the renderer stand-in).
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this(latitude, longitude, true);
    }

    /** With check, the latitude is held to -90..90 and the longitude wrapped into -180..180. */
    public LatLng(double latitude, double longitude, boolean check) {
        this.latitude = check ? Math.max(-90, Math.min(90, latitude)) : latitude;
        this.longitude = check && (longitude < -180 || longitude > 180) ? ((longitude + 180) % 360 + 360) % 360 - 180 : longitude;
    }
}
