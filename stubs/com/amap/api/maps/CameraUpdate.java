// Stand-in for an AMap camera change (part of the renderer stand-in).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    private final CameraPosition position;
    private final LatLng target;
    private final float zoom;

    /** Either a whole camera position, or a target and zoom that keep tilt and bearing. */
    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        this.position = position;
        this.target = target;
        this.zoom = zoom;
    }

    CameraPosition apply(CameraPosition from) {
        return position != null ? position : new CameraPosition(target, zoom, from.tilt, from.bearing);
    }
}
