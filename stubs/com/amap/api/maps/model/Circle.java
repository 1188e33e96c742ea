// Stand-in for a circle on the AMap map (part of the renderer stand-in): the map keeps it until it
// is removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Circle {
    private final AMap map;
    public volatile LatLng center;
    public final double radius;
    public final int fillColor;
    public final float strokeWidth;

    public Circle(AMap map, CircleOptions options) {
        this.map = map;
        center = options.center;
        radius = options.radius;
        fillColor = options.fillColor;
        strokeWidth = options.strokeWidth;
    }

    public void remove() {
        map.circles.remove(this);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }
}
