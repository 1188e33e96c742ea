// Stand-in for the AMap building overlays (part of the renderer stand-in): it keeps the buildings
// appended to the map.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BuildingOverlayManager {
    public final List<BuildingOverlayOptions> overlays = Collections.synchronizedList(new ArrayList<BuildingOverlayOptions>());
    public volatile boolean enabled;
    public volatile int maxBuildingArea;

    public void setMaxBuildingArea(int area) {
        maxBuildingArea = area;
    }

    public void setBuildingOverlayEnable(boolean enable) {
        enabled = enable;
    }

    public void appendBuindingOverlay(BuildingOverlayOptions options) {
        overlays.add(options);
    }
}
