// Stand-in for the AMap projection (part of the renderer stand-in): screen and GL positions from
// one camera and viewport with plain Web-Mercator arithmetic. The screen is the top-down view
// turned by the bearing; tilt enters only the view matrix.
package com.amap.api.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;
import com.autonavi.amap.mapcore.MapProjection;

public class Projection {
    private final double centerX, centerY, unitsPerPixel, cos, sin;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        centerX = MapProjection.geoX(camera.target.longitude);
        centerY = MapProjection.geoY(camera.target.latitude);
        unitsPerPixel = unitsPerPixel(camera.zoom);
        cos = Math.cos(Math.toRadians(camera.bearing));
        sin = Math.sin(Math.toRadians(camera.bearing));
        this.width = width;
        this.height = height;
    }

    /** P20 units (pixels of zoom level 20) per screen pixel. */
    static double unitsPerPixel(float zoom) {
        return Math.pow(2, 20 - zoom);
    }

    public Point toScreenLocation(LatLng latLng) {
        double dx = (MapProjection.geoX(latLng.longitude) - centerX) / unitsPerPixel;
        double dy = (MapProjection.geoY(latLng.latitude) - centerY) / unitsPerPixel;
        // Tilt is left out here, unlike AMap, whose screen positions follow the tilted
        // perspective.
        return new Point((int) Math.round(width / 2.0 + dx * cos + dy * sin), (int) Math.round(height / 2.0 - dx * sin + dy * cos));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    LatLng fromScreen(double x, double y) {
        double sx = x - width / 2.0, sy = y - height / 2.0;
        double geoX = centerX + (sx * cos - sy * sin) * unitsPerPixel;
        double geoY = centerY + (sx * sin + sy * cos) * unitsPerPixel;
        return new LatLng(MapProjection.geoLatitude(geoY), MapProjection.geoLongitude(geoX));
    }

    /** GL positions are P20 positions relative to the map centre, with y pointing north. */
    public PointF toOpenGLLocation(LatLng latLng) {
        return new PointF((float) (MapProjection.geoX(latLng.longitude) - centerX), (float) (centerY - MapProjection.geoY(latLng.latitude)));
    }

    public VisibleRegion getVisibleRegion() {
        double south = 90, west = 180, north = -90, east = -180;
        for (int[] corner : new int[][] { { 0, 0 }, { width, 0 }, { 0, height }, { width, height } }) {
            LatLng p = fromScreen(corner[0], corner[1]);
            south = Math.min(south, p.latitude);
            north = Math.max(north, p.latitude);
            west = Math.min(west, p.longitude);
            east = Math.max(east, p.longitude);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }
}
