// Stand-in for the AMap circle options (part of the renderer stand-in).
package com.amap.api.maps.model;

public class CircleOptions {
    LatLng center;
    int fillColor;
    double radius;
    float strokeWidth;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions fillColor(int argb) {
        fillColor = argb;
        return this;
    }

    public CircleOptions radius(double metres) {
        radius = metres;
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        strokeWidth = width;
        return this;
    }
}
