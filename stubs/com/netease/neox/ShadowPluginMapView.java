// Stand-in for the native game engine's side of PluginMapView's native methods (the engine is not
// rebuilt): a Robolectric shadow, listed in robolectric.properties, that records each call the way
// NativeInterface does.
package com.netease.neox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PluginMapView.class)
public class ShadowPluginMapView {
    @Implementation
    public static void nativeOnRequestCoordDone(boolean isSuccess, int type, double latitude, double longitude, double altitude) {
        NativeInterface.record("nativeOnRequestCoordDone(" + isSuccess + ", " + type + ", " + latitude + ", " + longitude + ", " + altitude + ")");
    }
}
