// Stand-in for one AMap building overlay (part of the renderer stand-in).
package com.amap.api.maps.model;

public class BuildingOverlayOptions {
    public final float[] vertex;
    public final float[] texture;
    public int weight;
    public BitmapDescriptor textureImage;
    public int minShowZoomLevel;

    public BuildingOverlayOptions(float[] vertex, float[] texture) {
        this.vertex = vertex;
        this.texture = texture;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setTexture(BitmapDescriptor image) {
        textureImage = image;
    }

    public void setMinShowZoomLevel(int zoom) {
        minShowZoomLevel = zoom;
    }
}
