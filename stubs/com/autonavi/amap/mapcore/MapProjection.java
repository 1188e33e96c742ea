// Stand-in for the AMap engine's projection (part of the renderer stand-in): Web Mercator in P20
// units, the pixels of zoom level 20 with 256-pixel tiles, x east and y south from the north-west
// corner of the world.
package com.autonavi.amap.mapcore;

public class MapProjection {
    private static final double WORLD = 256.0 * (1 << 20);

    public static void lonlat2Geo(double lon, double lat, IPoint out) {
        out.x = (int) geoX(lon);
        out.y = (int) geoY(lat);
    }

    public static double geoX(double longitude) {
        return (longitude + 180) / 360 * WORLD;
    }

    public static double geoY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * WORLD;
    }

    public static double geoLongitude(double x) {
        return x / WORLD * 360 - 180;
    }

    public static double geoLatitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / WORLD))));
    }
}
