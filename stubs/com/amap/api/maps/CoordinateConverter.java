// Stand-in for the AMap coordinate converter (part of the renderer stand-in). Its map works in
// WGS84, the frame of GPS, so a GPS coordinate comes back as it went in.
package com.amap.api.maps;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

public class CoordinateConverter {
    public enum CoordType {
        GPS
    }

    private LatLng coord;

    public CoordinateConverter(Context context) {
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public CoordinateConverter coord(LatLng latLng) {
        coord = latLng;
        return this;
    }

    /**
     * AMap's converter turns a GPS coordinate into its GCJ-02 frame instead.
     */
    public LatLng convert() {
        return coord;
    }
}
