// Stand-in for the AMap visible region (part of the renderer stand-in).
package com.amap.api.maps.model;

public class VisibleRegion {
    /**
     * AMap's region also holds the four corner points of the screen.
     */
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
