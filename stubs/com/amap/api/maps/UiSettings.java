// Stand-in for the AMap UI settings (part of the renderer stand-in): the scroll and zoom switches
// steer its touch handling; it draws no controls and neither turns nor tilts the map by gesture.
package com.amap.api.maps;

public class UiSettings {
    boolean scrollGesturesEnabled = true, zoomGesturesEnabled = true;

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
